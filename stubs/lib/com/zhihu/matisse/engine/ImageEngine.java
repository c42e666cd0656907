// Stand-in for Matisse (com.zhihu.matisse), not served on Maven Central: only what this app calls.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Draws the picker's images; the app supplies one backed by its image loader.
 */
public interface ImageEngine {

    /**
     * Loads a square thumbnail of {@code resize} pixels into the grid cell.
     */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
