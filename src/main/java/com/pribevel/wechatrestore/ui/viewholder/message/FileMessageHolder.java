package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * File row: the avatar, the file's name, size and icon, plus the container view ll_file_container.
 */
public class FileMessageHolder extends MessageHolder {

    public final TextView tvFileName;
    public final TextView tvFileSize;
    public final ImageView ivFileIcon;
    public final View ll_file_container;

    public FileMessageHolder(View itemView) {
        super(itemView);
        tvFileName = (TextView) itemView.findViewById(R.id.tvFileName);
        tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
        ivFileIcon = (ImageView) itemView.findViewById(R.id.ivFileIcon);
        ll_file_container = itemView.findViewById(R.id.ll_file_container);
    }
}
