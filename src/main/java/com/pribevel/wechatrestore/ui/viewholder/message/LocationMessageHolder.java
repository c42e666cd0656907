package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Location row: the avatar with a title and a description line.
 */
public class LocationMessageHolder extends MessageHolder {

    public final TextView tvTitle;
    public final TextView tvDesc;

    public LocationMessageHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
    }
}
