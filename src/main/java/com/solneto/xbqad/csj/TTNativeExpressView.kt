/*
 * A FrameLayout that asks the ad SDK for one native template ad at its own width, with 0 given as
 * the height, and shows the view once rendering succeeds. Each loadAd call first destroys the held
 * ad and clears the children, and only then checks whether a request is possible, so a call always
 * replaces and never skips because an ad is already held. No flag guards overlapping requests.
 * Requests start only from init, which ignores an unchanged code id, or from explicit loadAd
 * calls; there are no size or visibility hooks. startTime lets the render callbacks log how long
 * rendering took, and detaching destroys the ad.
 */
package com.solneto.xbqad.csj

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.solneto.xbqad.utils.px2dp
import java.lang.ref.WeakReference

class TTNativeExpressView : FrameLayout {

    /**
     * Compared in init so that a repeated call with the same id does nothing.
     */
    private var codeId: String = ""

    private val TAG = "TTExpressBannerView"

    private var activityRef: WeakReference<Activity>? = null

    // 发起渲染的时间
    private var startTime: Long = 0

    // 标志是否展示下载的活动
    private var mHasShowDownloadActive = false

    /**
     * Replaced by every loadAd call and destroyed on detach.
     */
    var mTTAd: TTNativeExpressAd? = null

    private var mTTAdNative: TTAdNative? = null

    /**
     * Creates the loader from TTAdManagerHolder on first access and caches it; it stays null, and
     * is retried, if the holder yields nothing.
     */
    private val mttAdNative: TTAdNative?
        get() {
            if (mTTAdNative == null) {
                val ttAdManager = TTAdManagerHolder.get()
                mTTAdNative = ttAdManager?.createAdNative(context)
            }
            return mTTAdNative
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun init(activity: Activity, codeId: String) {
        // With an unchanged id, even a new activity is ignored, so the first activity reference
        // stays.
        if (this.codeId == codeId) return
        this.codeId = codeId
        activityRef = WeakReference(activity)
        // If the width is still 0, as before layout, loadAd returns early, and only a later
        // explicit loadAd call will request.
        loadAd()
    }

    fun loadAd() {
        // Clearing happens before the guards, so a call with an empty id or zero width still
        // leaves the view empty.
        mTTAd?.destroy()
        mTTAd = null
        removeAllViews()
        if (codeId.isEmpty() || width == 0) return
        // Width is passed through px2dp because the accepted size is in dp. Height is given as 0f.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1) // 广告数量
            .setExpressViewAcceptedSize(
                context.px2dp(width).toFloat(),
                0f
            ) //期望模板广告view的size,单位dp
            .build()
        // With no loader, the safe call sends no request and no callback ever arrives.
        mttAdNative?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {

            // Errors are only logged, and mTTAd stays null after the clearing above.
            override fun onError(code: Int, message: String) {
                Log.e(TAG, "onError: $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // An empty list leaves the view blank until the next loadAd.
                if (ads.size == 0) return
                // 获取到广告对象
                mTTAd = ads[0]
                mTTAd!!.setSlideIntervalTime(30 * 1000)
                bindAdListener(mTTAd!!)
                mTTAd?.render()
                // Taken right after render() is called; a callback arriving at startTime + 450
                // logs 450 ms.
                startTime = System.currentTimeMillis()
                // 这里的 并不是广告加载成功，而是广告请求成功了
                Log.d(TAG, "onNativeExpressAdLoad: load success!")
            }

        })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            // 这个是点击
            // type 是根据渲染以及点击对应的互动类型
            override fun onAdClicked(view: View, type: Int) {
                Log.d(TAG, "onNativeExpressAdLoad: 广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "onNativeExpressAdLoad: 广告展示")
            }

            override fun onRenderFail(
                view: View,
                msg: String,
                code: Int
            ) {
                // 渲染失败就不展示了
                Log.e(TAG, "onRenderFail: " + (System.currentTimeMillis() - startTime))
                Log.d(TAG, "onNativeExpressAdLoad: $msg code:$code")
            }

            //渲染成功回调时展示广告。
            override fun onRenderSuccess(
                view: View,
                width: Float,
                height: Float
            ) {
                // 渲染成功
                Log.e(TAG, "onRenderSuccess: " + (System.currentTimeMillis() - startTime))
                Log.d(TAG, "onNativeExpressAdLoad: 渲染成功")
                // Clears any earlier child first, so at most one ad view is shown.
                removeAllViews()
                addView(view)
            }

        })
        // false selects the SDK's default dislike popup.
        bindDislike(ad, false)
    }

    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            // 使用自定义样式
            val dislikeInfo: DislikeInfo? = ad.dislikeInfo
            // The custom dialog is bound only if at least one filter word exists.
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(context, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object :
                DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    Log.d(
                        TAG,
                        "onNativeExpressAdLoad: 点击 ${filterWord.name}"
                    )
                    // Only the view is removed; the ad stays held until the next loadAd or a
                    // detach.
                    removeAllViews()
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick { prompt ->
                Log.d(
                    TAG,
                    "onNativeExpressAdLoad: 点击了为什么看到此广告"
                )
            }
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        activityRef?.get()?.also {
            ad.setDislikeCallback(
                it,
                object : TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(
                        position: Int,
                        value: String?,
                        enforce: Boolean
                    ) {
                        removeAllViews()
                    }

                    override fun onCancel() {
                        Log.d(TAG, "onNativeExpressAdLoad: 点击取消 ")
                    }

                    override fun onShow() {}
                }
            )
        }
    }

    override fun onDetachedFromWindow() {
        // Nothing in this class requests again on reattach, and init with an unchanged id returns
        // early.
        mTTAd?.destroy()
        super.onDetachedFromWindow()
    }
}
