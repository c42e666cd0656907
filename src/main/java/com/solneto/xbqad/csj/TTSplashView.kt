/*
 * Shows a splash ad inside this FrameLayout and reports its end through one callback. init()
 * stores the callback, then either asks for an ad or, when AdConfig turns splash ads off, finishes
 * at once. The ad is requested only once the view has a size: init() does it when that size
 * already exists, otherwise onSizeChanged does. loadSplashAd builds the slot from screen sizes and
 * sends it through a lazily created TTAdNative. A loaded ad's view becomes a child; load errors,
 * load timeout, skip and countdown end all lead to fireAdComplete.
 */
package com.solneto.xbqad.csj

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.solneto.xbqad.utils.AdConfig
import com.solneto.xbqad.utils.UIUtils

/**
 * 穿山甲开屏广告
 */
class TTSplashView : FrameLayout {

    companion object {
        const val TAG = "lhp-TTSplashView"
    }

    /**
     * Replaced on each init() and invoked by fireAdComplete whenever the ad path ends.
     */
    var onAdComplete: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    /**
     * The id kept in mCodeId also makes onSizeChanged load later; with splash ads off nothing is
     * requested and the callback runs synchronously inside init().
     */
    fun init(kpId: String, onAdComplete: (() -> Unit)?) {
        this.onAdComplete = onAdComplete
        if (AdConfig.showKaiping()) {
            mCodeId = kpId
            mIsExpress = false
            // A zero width or height means the view is not laid out yet, so the load waits for
            // onSizeChanged.
            if (width > 0 && height > 0) loadSplashAd()
        } else {
            fireAdComplete()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A non-empty mCodeId means init() has asked for an ad. init() loads it itself once the view
        // has a size, so only the first real size loads it, for an init() made before that.
        if (w > 0 && h > 0 && (oldw == 0 || oldh == 0) && mCodeId.isNotEmpty()) {
            // 可以在这里加载广告
            loadSplashAd()
        }
    }

    //开屏广告加载超时时间(ms)
    private val AD_TIME_OUT = 3000

    private var mCodeId = ""
    private var mIsExpress = false //是否请求模板广告
    internal var adView: View? = null

    private var mTTAdNative: TTAdNative? = null
    /**
     * Built on first use from the shared manager and then reused; while TTAdManagerHolder.get()
     * gives null this stays null, loadSplashAd requests nothing and no callback fires.
     */
    private fun getMTTAdNative(): TTAdNative? {
        if (mTTAdNative == null) {
            mTTAdNative = TTAdManagerHolder.get()?.createAdNative(context)
        }
        return mTTAdNative
    }

    /**
     * The express size is given in dp and the image size in px, both taken from the whole screen
     * rather than this view.
     */
    private fun loadSplashAd() {
        Log.d(TAG, "loadSplashAd")
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder()
            .setCodeId(mCodeId)
            .setExpressViewAcceptedSize(
                UIUtils.getScreenWidthDp(context).toFloat(),
                UIUtils.px2dip(
                    context,
                    UIUtils.getScreenHeight(context).toFloat()
                ).toFloat()
            )
            .setImageAcceptedSize(
                UIUtils.getScreenWidthInPx(context),
                UIUtils.getScreenHeight(context)
            )
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        // AD_TIME_OUT is passed as the load timeout, after which onTimeout ends the flow like an
        // error.
        getMTTAdNative()?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                Log.d(TAG, "onError: $message")
                fireAdComplete()
            }

            override fun onTimeout() {
                Log.d(TAG, "onAdClicked: 开屏广告加载超时")
                fireAdComplete()
            }

            // The ad view is kept in adView so fireAdComplete can detach it again.
            override fun onSplashAdLoad(ad: TTSplashAd) {
                Log.d(TAG, "开屏广告请求成功")
                //获取SplashView
                adView = ad.splashView
                addView(adView)
                val thread = Thread.currentThread()
                Log.d(TAG, "onSplashAdLoad: thread : " + thread.id)
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        Log.d(TAG, "onAdClicked: 开屏广告点击")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        Log.d(TAG, "onAdShow: 开屏广告展示")
                    }

                    // Skipping and the countdown finishing both close the ad the same way.
                    override fun onAdSkip() {
                        Log.d(TAG, "onAdSkip: 开屏广告跳过")
                        fireAdComplete()
                    }

                    override fun onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver: 开屏广告倒计时结束")
                        fireAdComplete()
                    }
                })
            }
        }, AD_TIME_OUT)
    }


    /**
     * Single end point for every finish path; it detaches the ad view when one was added, then
     * notifies the caller.
     */
    internal fun fireAdComplete() {
        adView?.apply {
            removeView(this)
        }
        onAdComplete?.invoke()
    }
}
