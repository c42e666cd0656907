/*
 * A FrameLayout that asks the ad SDK for one banner template ad sized to its own width and shows
 * the rendered view once rendering succeeds. init stores the code id and the activity. loadAd runs
 * from init, from size changes and from becoming visible, but it only requests when a code id, a
 * nonzero width and no held ad are all present, and the loading flag keeps requests from
 * overlapping. Hiding or detaching removes and destroys the held ad, so the next trigger requests
 * a new one. Picking an option in the default dislike popup, bound through the weakly held
 * activity, clears the shown view.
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
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.solneto.xbqad.utils.px2dp
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class TTExpressBannerView : FrameLayout {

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

    private val TAG = "TTExpressBannerView"

    /**
     * Stays empty until init runs, and loadAd returns at once while it is empty.
     */
    private var codeId: String = ""

    /**
     * The ad held now; while it is nonnull, loadAd does nothing, and hiding or detaching clears
     * it.
     */
    var mTTAd: TTNativeExpressAd? = null
    /**
     * True while a request is outstanding; both listener callbacks reset it.
     */
    private var loading = AtomicBoolean(false)
    /**
     * Held weakly so this view does not keep the activity alive; bindDislike binds the default
     * popup only if the activity still exists.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var mTTAdNative: TTAdNative? = null

    /**
     * Creates the SDK loader from TTAdManagerHolder on first access and caches it; if the holder
     * yields nothing, it stays null and is tried again on the next access.
     */
    private val mttAdNative: TTAdNative?
        get() {
            if (mTTAdNative == null) {
                val ttAdManager = TTAdManagerHolder.get()
                mTTAdNative = ttAdManager?.createAdNative(context)
            }
            return mTTAdNative
        }

    /**
     * The first layout gives the nonzero width that loadAd needs, so a request from init made
     * before layout is retried here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadAd()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            loadAd()
        } else if (visibility == INVISIBLE || visibility == GONE) {
            mTTAd?.expressAdView?.also {
                removeView(it)
            }
            mTTAd?.destroy()
            mTTAd = null
        }
    }

    override fun onDetachedFromWindow() {
        // Leaving the window releases the ad as hiding does; attaching again loads a new one.
        mTTAd?.expressAdView?.also {
            removeView(it)
        }
        mTTAd?.destroy()
        mTTAd = null
        super.onDetachedFromWindow()
    }

    fun init(activity: Activity, codeId: String) {
        this.codeId = codeId
        activityRef = WeakReference(activity)
        loadAd()
    }

    fun loadAd() {
        if (loading.get() || codeId.isEmpty() || width == 0 || mTTAd != null) return
        // The flag is set only if a loader exists; with no loader the safe call below does
        // nothing, and leaving the flag false lets a later trigger retry.
        loading.set(mttAdNative != null)

        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(context.px2dp(width).toFloat(), 100f) //期望模板广告view的size,单位dp
            .setAdLoadType(TTAdLoadType.LOAD)//用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
            .build()
        mttAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {

            override fun onError(code: Int, message: String) {
                loading.set(false)
                Log.e(TAG, "onError: $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                loading.set(false)
                // An empty result leaves mTTAd null, so the next trigger can request again.
                if (ads.size == 0) return
                // 获取到广告对象
                mTTAd = ads[0]
                // 30 * 1000 gives an interval of 30000 ms.
                mTTAd!!.setSlideIntervalTime(30 * 1000)
                // Listeners are bound before render() is called, so the render callbacks below are
                // in place when it reports.
                bindAdListener(mTTAd!!)
                mTTAd!!.render()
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
                Log.d(TAG, "onAdClicked: 广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "onAdShow: 广告展示")
            }

            override fun onRenderFail(
                view: View,
                msg: String,
                code: Int
            ) {
                // 渲染失败就不展示了
                Log.d(TAG, "onRenderFail: $msg code:$code")
            }

            //渲染成功回调时展示广告。
            override fun onRenderSuccess(
                view: View,
                width: Float,
                height: Float
            ) {
                // 渲染成功
                Log.d(TAG, "onRenderSuccess: 渲染成功")
                // Clears any earlier child first, so at most one ad view is shown.
                removeAllViews()
                addView(view)
            }

        })
        // false selects the SDK's default dislike popup instead of DislikeDialog.
        bindDislike(ad, false)
    }

    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            // 使用自定义样式
            val dislikeInfo: DislikeInfo? = ad.dislikeInfo
            // The custom dialog is bound only if at least one filter word exists; otherwise
            // nothing is bound.
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }

            val dislikeDialog =
                DislikeDialog(context, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick { filterWord ->
                Log.d(
                    TAG,
                    "onItemClick: 点击 ${filterWord.name}"
                )
                // Only the view is removed; mTTAd is kept, so loadAd stays blocked until the view
                // is hidden or detached.
                removeAllViews()
            }
            dislikeDialog.setOnPersonalizationPromptClick { prompt ->
                Log.d(
                    TAG,
                    "onClick: 点击了为什么看到此广告"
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
                        // Same as the custom dialog: the view goes, but the held ad stays.
                        removeAllViews()
                    }

                    override fun onCancel() {
                        Log.d(TAG, "onCancel: 点击取消 ")
                    }

                    override fun onShow() {}
                }
            )
        }
    }
}
