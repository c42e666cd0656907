// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A placeholder splash: a full-size panel reading "广告" with a "跳过" button. Once the listener is
 * set it is shown and, after {@value #COUNTDOWN_MS} ms on the main looper, its time is over.
 */
public class TTSplashAd {
    private static final long COUNTDOWN_MS = 1000;

    private final FrameLayout splashView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        splashView = new FrameLayout(context);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.setBackgroundColor(0xFFECEFF1);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(24);
        label.setTextColor(Color.GRAY);
        splashView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        skip.setPadding(2 * padding, padding, 2 * padding, padding);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(padding, 3 * padding, 2 * padding, padding);
        splashView.addView(skip, lp);
        skip.setOnClickListener(v -> {
            mainHandler.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * Shows the ad to the listener and starts the countdown.
     */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        mainHandler.removeCallbacks(timeOver);
        mainHandler.post(() -> listener.onAdShow(splashView, 0));
        mainHandler.postDelayed(timeOver, COUNTDOWN_MS);
    }
}
