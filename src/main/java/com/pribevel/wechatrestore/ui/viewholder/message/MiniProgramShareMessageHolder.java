package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Mini program share row: the avatar, a user name and icon, and a title.
 */
public class MiniProgramShareMessageHolder extends MessageHolder {

    public final TextView tvUserName;
    public final TextView tvTitle;
    public final ImageView ivUserIcon;

    public MiniProgramShareMessageHolder(View itemView) {
        super(itemView);
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        ivUserIcon = (ImageView) itemView.findViewById(R.id.ivUserIcon);
    }
}
