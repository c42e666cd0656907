/*
 * Context extensions that convert pixels to dp and read screen width and size from the
 * WindowManager.
 */
package com.solneto.xbqad.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

fun Context.px2dp(pxValue: Int): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values: 1080 px at density 2.75 gives 392.73 +
    // 0.5, so 393.
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * 获取屏幕宽度(dp)
 */
fun Context.screenWidthDp(): Int {
    return px2dp(screenWidthPx())
}

/**
 * 获取屏幕宽度(px)
 */
fun Context.screenWidthPx(): Int {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    wm.defaultDisplay.getSize(point)
    return point.x
}

/**
 * From API 30 this uses the current window bounds; earlier it reads the display's real metrics.
 */
fun Context.screenSizePx(): Point{
    val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val bounds = mWindowManager.currentWindowMetrics.bounds
        return Point(bounds.width(), bounds.height())
    } else {
        val outSize = DisplayMetrics()
        mWindowManager.defaultDisplay.getRealMetrics(outSize)
        return  Point(outSize.widthPixels, outSize.heightPixels)
    }
}

fun Context.screenSizeDp(): Point{
    val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    // This uses getSize rather than the real metrics used by screenSizePx, so the two can disagree
    // on one device.
    mWindowManager.defaultDisplay.getSize(point)
    return Point(px2dp(point.x), px2dp(point.y))
}
