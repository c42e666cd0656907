// Stand-in for Matisse (com.zhihu.matisse), not served on Maven Central: only what this app calls.
package com.zhihu.matisse.internal.entity;

/**
 * Where a photo taken from the picker is stored and which FileProvider hands its Uri to the camera.
 */
public class CaptureStrategy {
    /**
     * True stores photos in the shared Pictures directory, false in the app's own external files.
     */
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
