// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

/**
 * The SDK's start-up settings.
 */
public class TTAdConfig {
    final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
