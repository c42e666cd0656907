// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only what this app calls. Ads are not rebuilt; loads answer with plain placeholders.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * The reasons an ad offers for disliking it.
 */
public class DislikeInfo {
    private final List<FilterWord> filterWords;

    DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }
}
