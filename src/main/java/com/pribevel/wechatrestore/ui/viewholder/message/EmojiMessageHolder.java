package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Emoji row: the avatar plus the emoji image in ivImage.
 */
public class EmojiMessageHolder extends MessageHolder {

    public final ImageView ivImage;

    public EmojiMessageHolder(View itemView) {
        super(itemView);
        ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
    }
}
