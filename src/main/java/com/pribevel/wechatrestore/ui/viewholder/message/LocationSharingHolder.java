package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Location sharing row: the avatar and one text line.
 */
public class LocationSharingHolder extends MessageHolder {

    public final TextView tvMessage;

    public LocationSharingHolder(View itemView) {
        super(itemView);
        tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
    }
}
