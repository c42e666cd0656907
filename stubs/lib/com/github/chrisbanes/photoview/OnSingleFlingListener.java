// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), not served on Maven Central: only what this app calls.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

/**
 * Told of a one-finger fling on the image.
 */
public interface OnSingleFlingListener {

    /**
     * @return true when the fling is consumed
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
