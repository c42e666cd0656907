package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Draws the image picker's thumbnails with Glide 4.
 */
public class Glide4Engine implements ImageEngine {

    /**
     * Square, centre-cropped thumbnail of resize pixels, with the placeholder while it loads.
     */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Decoding at resize by resize keeps each cell's bitmap small, and centerCrop fills the
        // square without stretching.
        GlideApp.with(context)
                .asBitmap()
                .load(uri)
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }
}
