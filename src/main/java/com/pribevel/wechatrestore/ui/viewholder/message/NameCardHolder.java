package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Name card row: the avatar, plus the card's name, icon and label.
 */
public class NameCardHolder extends MessageHolder {

    public final TextView tvName;
    public final ImageView ivIcon;
    public final TextView tvLabel;

    public NameCardHolder(View itemView) {
        super(itemView);
        tvName = (TextView) itemView.findViewById(R.id.tvName);
        ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
    }
}
