// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

/**
 * The ad's own "not interested" menu.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
