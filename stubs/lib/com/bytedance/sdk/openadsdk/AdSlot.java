// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad request asks for; here only the express view size matters.
 */
public class AdSlot {
    final float expressViewAcceptedWidth;
    final float expressViewAcceptedHeight;

    private AdSlot(Builder builder) {
        expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
    }

    public static class Builder {
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;

        /**
         * The placeholder ads have no code ids.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        /**
         * Size in dp of the express ad view; a height of 0 lets it wrap its content.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewAcceptedWidth = width;
            expressViewAcceptedHeight = height;
            return this;
        }

        /**
         * The placeholder splash always fills its container.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /**
         * Preloading and loading answer alike here.
         */
        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            return this;
        }

        /**
         * The placeholders open no links.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        /**
         * The app always asks for one ad, and one is answered.
         */
        public Builder setAdCount(int adCount) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
