/*
 * Keeps entries in access order so removeEldestEntry drops the least recently used one after a
 * put. With maxSize 2, putting a, putting b, getting a and then putting c removes b.
 */
package com.lanvedor.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that drops its least recently used entry once it holds more than maxSize entries. */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public BoundedMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
