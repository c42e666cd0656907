// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

/**
 * One reason a user can give for not wanting an ad.
 */
public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
