package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Voice row: the avatar, the voice length text, the llVoice view and its icon ivVoiceIcon.
 */
public class SpeakMessageHolder extends MessageHolder {

    public final TextView tvVoiceLength;
    public final View llVoice;
    public final ImageView ivVoiceIcon;

    public SpeakMessageHolder(View itemView) {
        super(itemView);
        tvVoiceLength = (TextView) itemView.findViewById(R.id.tvVoiceLength);
        llVoice = itemView.findViewById(R.id.llVoice);
        ivVoiceIcon = (ImageView) itemView.findViewById(R.id.ivVoiceIcon);
    }
}
