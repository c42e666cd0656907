// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Hands out ad loaders.
 */
public class TTAdManager {

    TTAdManager() {
    }

    /**
     * A loader whose ads draw their views with this context.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
