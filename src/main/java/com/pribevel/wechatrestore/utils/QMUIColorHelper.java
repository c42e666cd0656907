/*
 * Color arithmetic on packed ARGB ints: blending two colors by a fraction, formatting a color as
 * hex text, and replacing a color's alpha.
 */
package com.pribevel.wechatrestore.utils;

import android.graphics.Color;

public class QMUIColorHelper {

    /**
     * Each channel moves linearly from start to end, with fraction clamped to 0..1 and each step
     * truncated toward zero; e.g. red 0 to 255 at 0.5 gives (int)127.5 + 0 = 127.
     */
    public static int computeColor(int startColor, int endColor, float fraction) {
        fraction = Math.max(Math.min(fraction, 1.0F), 0.0F);
        int startA = Color.alpha(startColor);
        int endA = Color.alpha(endColor);
        int startR = Color.red(startColor);
        int endR = Color.red(endColor);
        int startG = Color.green(startColor);
        int endG = Color.green(endColor);
        int startB = Color.blue(startColor);
        int endB = Color.blue(endColor);
        return Color.argb((int)((endA - startA) * fraction) + startA, (int)((endR - startR) * fraction) + startR, (int)((endG - startG) * fraction) + startG, (int)((endB - startB) * fraction) + startB);
    }

    public static String colorToString(int color) {
        // %08X always prints eight hex digits, alpha first; opaque red 0xFFFF0000 becomes
        // "#FFFF0000".
        return String.format("#%08X", color);
    }


    public static int setColorAlpha(int color, float alphaPercent) {
        int alpha = (int)(alphaPercent * 255.0F);
        // Masking with 0xFFFFFF clears the old alpha byte and keeps RGB; alphaPercent 0.5 gives
        // (int)127.5 = 127 as the new alpha.
        color &= 16777215;
        return alpha << 24 | color;
    }
}
