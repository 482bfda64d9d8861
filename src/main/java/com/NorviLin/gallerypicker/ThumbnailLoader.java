/*
 * Serves bitmaps for Task or Source requests. A cache hit goes to the callback at once, on the
 * calling thread. A miss calls onLoadStart, loads on one worker thread, caches a non-null result
 * and delivers onLoaded on the main looper. The Source overload wraps the path as the key and
 * loadBitmap as the load.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads preview thumbnails on one background thread and hands them to the main thread, keeping
 * the last ones in a small memory cache keyed by the task's key.
 */
public final class ThumbnailLoader {

    public interface Task {
        Bitmap load();

        String getKey();
    }

    /** A task named by a file path. */
    public interface Source {
        Bitmap loadBitmap();

        String getPath();
    }

    /** Either pair of methods may be implemented: onLoadStart/onLoaded or onBitmapLoaded/onLoadFailed. */
    public interface Callback {
        default void onLoadStart() {
        }

        default void onLoaded(Bitmap bitmap, boolean fromCache) {
            if (bitmap == null) {
                onLoadFailed();
            } else {
                onBitmapLoaded(bitmap, fromCache);
            }
        }

        default void onBitmapLoaded(Bitmap bitmap, boolean cached) {
        }

        default void onLoadFailed() {
        }
    }

    /**
     * LruCache with the default sizeOf counts entries, so it holds at most 16 bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(16);
    /**
     * A single thread, so loads run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(final Source source, Callback callback) {
        load(new Task() {
            @Override
            public Bitmap load() {
                return source.loadBitmap();
            }

            @Override
            public String getKey() {
                return source.getPath();
            }
        }, callback);
    }

    public void load(final Task task, final Callback callback) {
        final String key = task.getKey();
        // A hit never calls onLoadStart and reports fromCache as true.
        Bitmap cached = cache.get(key);
        if (cached != null) {
            callback.onLoaded(cached, true);
            return;
        }
        callback.onLoadStart();
        executor.execute(() -> {
            final Bitmap bitmap = task.load();
            // Failed loads are not cached, so the next request for the key tries again.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            // The callback always runs on the main thread, and the bitmap may be null here.
            mainHandler.post(() -> callback.onLoaded(bitmap, false));
        });
    }
}
