// Stand-in for Matisse (com.zhihu.matisse), not served on Maven Central: only what this app calls.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The image types the picker can offer, by their MediaStore mime type.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /**
     * Every image type above.
     */
    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
