package com.pribevel.wechatrestore.utils;

import android.content.Context;

/**
 * Unit conversion for the screen's density.
 */
public class ScreenUtil {

    /**
     * Rounded to the nearest pixel, e.g. 10dp on a 3.0 density screen gives 30.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }
}
