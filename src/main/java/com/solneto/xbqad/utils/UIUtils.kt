package com.solneto.xbqad.utils

import android.content.Context

/**
 * Screen sizes for the ad requests, on top of the extensions in Utils.kt.
 */
object UIUtils {

    fun getScreenWidthDp(context: Context): Int {
        return context.screenWidthDp()
    }

    fun px2dip(context: Context, pxValue: Float): Int {
        // The fraction is dropped before converting, so 2.9 px counts as 2 px.
        return context.px2dp(pxValue.toInt())
    }

    /**
     * Full screen height in px, system bars included.
     */
    fun getScreenHeight(context: Context): Int {
        return context.screenSizePx().y
    }

    fun getScreenWidthInPx(context: Context): Int {
        return context.screenWidthPx()
    }
}
