package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;

/**
 * Adds no views of its own; it holds only the avatar from MessageHolder.
 */
public class CustomEmojiMessageHolder extends MessageHolder {

    public CustomEmojiMessageHolder(View itemView) {
        super(itemView);
    }
}
