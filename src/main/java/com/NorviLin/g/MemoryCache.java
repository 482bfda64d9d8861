/*
 * Wraps android.util.LruCache with a sizeOf that weighs each entry against the byte limit.
 */
package com.NorviLin.g;

import android.graphics.Bitmap;
import android.util.LruCache;

/** An in-memory cache bounded by size in bytes (bitmaps count their pixel bytes, other values 1), dropping the least recently used. */
public final class MemoryCache<K, V> {
    private final LruCache<K, V> cache;

    MemoryCache(int maxBytes) {
        this.cache = new LruCache<K, V>(maxBytes) {
            @Override
            protected int sizeOf(K key, V value) {
                // A bitmap weighs its pixel bytes, so a 100×100 ARGB_8888 bitmap counts 40000. Any
                // other value counts 1.
                return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
            }
        };
    }

    public V get(K key) {
        return cache.get(key);
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }
}
