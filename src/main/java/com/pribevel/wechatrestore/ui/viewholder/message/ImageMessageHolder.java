package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Image row: the avatar plus the picture in ivImage.
 */
public class ImageMessageHolder extends MessageHolder {

    public final ImageView ivImage;

    public ImageMessageHolder(View itemView) {
        super(itemView);
        ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
    }
}
