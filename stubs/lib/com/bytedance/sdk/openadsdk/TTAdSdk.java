// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Starts the SDK; the ad manager is there once init has succeeded.
 */
public final class TTAdSdk {
    private static TTAdManager adManager;

    /**
     * Answered on the main thread.
     */
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    /**
     * Succeeds for any app id that is not empty.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(config.appId)) {
                callback.fail(4000, "app id is empty");
                return;
            }
            if (adManager == null) {
                adManager = new TTAdManager();
            }
            callback.success();
        });
    }

    /**
     * Null until init has succeeded.
     */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
