// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

/**
 * Whether a request fills a cache (PRELOAD) or is shown at once (LOAD).
 */
public enum TTAdLoadType {
    PRELOAD,
    LOAD
}
