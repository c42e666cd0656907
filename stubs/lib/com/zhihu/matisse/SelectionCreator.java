// Stand-in for Matisse (com.zhihu.matisse), not served on Maven Central: only what this app calls.
package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Fluent options of one selection; each call writes into the shared {@link SelectionSpec} that
 * {@link MatisseActivity} reads.
 */
public final class SelectionCreator {
    private final Matisse matisse;
    private final SelectionSpec spec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
    }

    /**
     * True numbers the ticks in selection order instead of showing a plain check mark.
     */
    public SelectionCreator countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        spec.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * True puts a camera cell first in the grid; a photo taken there is returned at once.
     */
    public SelectionCreator capture(boolean enable) {
        spec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        spec.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * The wished cell size in pixels; the column count is the screen width divided by it, rounded.
     */
    public SelectionCreator gridExpectedSize(int size) {
        spec.gridExpectedSize = size;
        return this;
    }

    /**
     * One of the ActivityInfo.SCREEN_ORIENTATION_* values, applied to the picker screen.
     */
    public SelectionCreator restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    /**
     * Thumbnails are decoded at the cell size times this scale.
     */
    public SelectionCreator thumbnailScale(float scale) {
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    /**
     * Opens the picker; the result comes back to the fragment under this request code.
     */
    public void forResult(int requestCode) {
        Fragment fragment = matisse.getFragment();
        Intent intent = new Intent(fragment.getActivity(), MatisseActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
