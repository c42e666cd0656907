// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.Arrays;
import java.util.List;

/**
 * A placeholder express ad: render() draws a panel reading "广告" at the accepted size, with a
 * close mark that opens the dislike dialog set on it, or else the default dislike menu.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener listener;
    private View expressAdView;
    private TTDislikeDialogAbstract dislikeDialog;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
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
        List<FilterWord> words = new ArrayList<>();
        for (String name : Arrays.asList("不感兴趣", "内容质量差", "重复看到")) {
            words.add(new FilterWord(name));
        }
        dislikeInfo = new DislikeInfo(words);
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
            TextView close = new TextView(context);
            close.setText("✕");
            close.setTextColor(Color.GRAY);
            close.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
            close.setOnClickListener(v -> showDislike());
            view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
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

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    private void showDislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislikeCallback == null || dislikeActivity == null || dislikeActivity.isFinishing()) {
            return;
        }
        List<FilterWord> words = dislikeInfo.getFilterWords();
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        TTAdDislike.DislikeInteractionCallback callback = dislikeCallback;
        new AlertDialog.Builder(dislikeActivity)
                .setItems(names, (dialog, which) -> callback.onSelected(which, names[which], false))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
        callback.onShow();
    }
}
