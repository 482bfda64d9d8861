/*
 * Wraps a 100-entry GifLruCache in synchronized get and put so several download threads can share
 * it. The executor given at construction is exposed through getExecutor.
 */
package com.NorviLin.gif_search;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * The downloaded GIFs by URL, newest 100 kept; an evicted one's file is deleted on the executor.
 */
public final class GifCache {
    private final GifLruCache<String, GifCacheItemSerializable> items = new GifLruCache<>(100);
    private final Executor executor;
    private final CacheEvictionHandler evictionHandler = new CacheEvictionHandler(this);

    GifCache(Executor executor) {
        this.executor = executor;
        // The listener is held through a WeakReference. The strong reference in the
        // evictionHandler field keeps the handler alive as long as this cache.
        items.evictionListener = new WeakReference<EvictionListener>(evictionHandler);
    }

    public synchronized GifCacheItemSerializable get(String url) {
        return items.get(url);
    }

    public synchronized void put(String url, GifCacheItemSerializable item) {
        items.put(url, item);
    }

    Executor getExecutor() {
        return executor;
    }
}
