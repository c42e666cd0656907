// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A placeholder express ad: render() draws a panel reading "广告" at the accepted size. It offers
 * no dislike menu.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private View expressAdView;
    private boolean destroyed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * There is only one placeholder, so nothing rotates.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the view on the main thread and reports it rendered (and shown) to the listener.
     */
    public void render() {
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout view = new FrameLayout(context);
            view.setBackgroundColor(0xFFECEFF1);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView label = new TextView(context);
            label.setText("广告");
            label.setTextColor(Color.GRAY);
            label.setGravity(Gravity.CENTER);
            int padding = Math.round(16 * density);
            label.setPadding(padding, padding, padding, padding);
            view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            expressAdView = view;
            if (listener != null) {
                listener.onRenderSuccess(view, widthDp, heightDp);
                listener.onAdShow(view, 0);
            }
        });
    }

    /**
     * Null until rendered, and again after destroy().
     */
    public View getExpressAdView() {
        return expressAdView;
    }

    public void destroy() {
        destroyed = true;
        expressAdView = null;
        listener = null;
    }

    /** No filter words. */
    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(new ArrayList<>());
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }
}
