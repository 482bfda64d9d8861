/*
 * Thin wrapper that forwards get and put to the platform LruCache; the inner cache is public so
 * callers can reach methods the wrapper lacks, such as evictAll.
 */
package com.NorviLin.cache;

/** A cache that drops its least recently used entries past its size; cache is the bounded map. */
public final class LruCache<K, V> {
    public final android.util.LruCache<K, V> cache;

    public LruCache(android.util.LruCache<K, V> cache) {
        this.cache = cache;
    }

    public V get(K key) {
        return cache.get(key);
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }
}
