package com.pribevel.wechatrestore.utils;

import android.os.Environment;

/**
 * Where shared external storage is.
 */
public class EnvironmentUtil {

    /**
     * Absolute path of external storage without a trailing slash, e.g. "/storage/emulated/0".
     */
    public static String getSDPath() {
        // File normalises the path, so it never ends in a separator.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
