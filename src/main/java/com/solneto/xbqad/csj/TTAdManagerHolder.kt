package com.solneto.xbqad.csj

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲 SDK 的初始化入口，并持有它的 TTAdManager。
 */
object TTAdManagerHolder {
    private const val TAG = "TTAdManagerHolder"

    /**
     * The callback runs on the main thread once the SDK has answered, after a failure as well as
     * after success, so start-up always goes on.
     */
    @JvmStatic
    fun init(context: Context, appId: String, callback: Runnable) {
        // Only the app id is set; every other option keeps the builder's default.
        val config = TTAdConfig.Builder()
            .appId(appId)
            .build()
        // The application context is passed so the SDK can hold it without keeping an Activity
        // alive.
        TTAdSdk.init(context.applicationContext, config, object : TTAdSdk.InitCallback {
            override fun success() {
                Log.d(TAG, "success: 穿山甲初始化成功")
                callback.run()
            }

            // The callback takes no result, so a caller that needs to know whether init worked has
            // to check get().
            override fun fail(code: Int, msg: String) {
                Log.e(TAG, "fail: 穿山甲初始化失败 $code $msg")
                callback.run()
            }
        })
    }

    /**
     * Null until init has succeeded.
     */
    fun get(): TTAdManager? {
        return TTAdSdk.getAdManager()
    }
}
