package com.pribevel.wechatrestore.utils;

import android.util.Log;

/**
 * Debug logging with a default tag.
 */
public class LogUtils {
    /**
     * Filter logcat by this tag to see messages logged without a tag.
     */
    private static final String TAG = "wxrestore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
