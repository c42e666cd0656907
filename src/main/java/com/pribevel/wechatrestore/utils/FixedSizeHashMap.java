package com.pribevel.wechatrestore.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most max entries: adding one more drops the least recently used entry.
 */
public class FixedSizeHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int max;

    public FixedSizeHashMap(int max) {
        // The true access-order flag makes get() count as a use, so the entry dropped is the least
        // recently used, not the oldest inserted.
        super(16, 0.75f, true);
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > max;
    }
}
