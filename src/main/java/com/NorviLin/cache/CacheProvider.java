/*
 * Lazily created process singleton that holds one bitmap LruCache. Entries are weighed by their
 * byte count, so the limit is a byte budget rather than an entry count.
 */
package com.NorviLin.cache;

import android.graphics.Bitmap;

import com.lanvedor.util.Log;

/** The app's in-memory caches: decoded bitmaps, up to an eighth of the heap, counted in bytes. */
public final class CacheProvider {
    private static volatile CacheProvider instance;
    private final LruCache<String, Bitmap> bitmapCache;

    private CacheProvider(int maxBytes) {
        bitmapCache = new LruCache<>(new android.util.LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weight of one entry. For example, a 256 MiB heap gives a 32 MiB budget, which
                // fits four 1920x1080 ARGB_8888 bitmaps of 8,294,400 bytes each.
                return value.getByteCount();
            }
        });
    }

    public static CacheProvider getInstance() {
        if (instance == null) {
            synchronized (CacheProvider.class) {
                if (instance == null) {
                    // The min guards the int cast, since maxMemory returns Long.MAX_VALUE when the
                    // heap has no limit.
                    instance = new CacheProvider((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
                }
            }
        }
        return instance;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /** Empties every cache; reason is logged (null when none is given). */
    public void clear(String reason) {
        Log.i("cache/clear " + reason);
        bitmapCache.cache.evictAll();
    }
}
