/*
 * Decodes ad images from files on one background thread, scales them to a requested size,
 * optionally blurs them, and keeps the results in a memory cache keyed by image kind and tracking
 * token. Requests wait in a queue shared with LoaderThread. The thread blocks on the queue's
 * monitor while the queue is empty, takes one request at a time, reuses a cached bitmap if one is
 * present, and otherwise decodes and caches it. The result is posted to the main thread, where the
 * callback fires only if the target view is still alive and still tagged with the request's key.
 * Every cache access synchronizes on the cache object.
 */
package com.NorviLin.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.NorviLin.g.CacheFactory;
import com.NorviLin.g.MemoryCache;
import com.lanvedor.filter.FilterUtils;
import com.lanvedor.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Loads status ad bitmaps on a background thread, caches them and hands them
 * to the requesting view's callback on the main thread.
 */
public class StatusAdBitmapLoader {

    public static volatile StatusAdBitmapLoader instance;

    private final MemoryCache<String, Bitmap> cache;
    public final StatusAdManager adManager;
    /**
     * Bound to the main looper, so callbacks posted from the loader thread run on the UI thread.
     */
    private final Handler mainHandler;

    public StatusAdBitmapLoader(CacheFactory cacheFactory, StatusAdManager statusAdManager) {
        this.cache = cacheFactory.getCache();
        this.adManager = statusAdManager;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static String cacheKey(StatusAd ad, ImageKind imageKind) {
        // Keys look like "MEDIA_IMAGE/<token>", so the plain and blurred images of the same ad are
        // cached under separate entries.
        return imageKind.name() + "/" + ad.trackingToken;
    }

    public static String getCacheKey(StatusAd ad, ImageKind imageKind) {
        return cacheKey(ad, imageKind);
    }

    public static Bitmap getCachedBitmap(StatusAdBitmapLoader loader, String key) {
        // Locks the cache the same way the loader thread does, so a read never overlaps a put.
        synchronized (loader.cache) {
            return loader.cache.get(key);
        }
    }

    public enum ImageKind {
        MEDIA_IMAGE,
        MEDIA_IMAGE_BLUR
    }

    public final class LoadRequest {
        final String key;
        final File file;
        /**
         * Held weakly so that a queued request does not keep a discarded view alive; if the view
         * has been collected, the result is dropped.
         */
        final WeakReference<View> view;
        final int width;
        final int height;
        final boolean blur;
        final ImageLoadCallback callback;

        public LoadRequest(String key, File file, View view, int width, int height, boolean blur, ImageLoadCallback callback) {
            this.key = key;
            this.file = file;
            this.view = new WeakReference<>(view);
            this.width = width;
            this.height = height;
            this.blur = blur;
            this.callback = callback;
        }
    }

    public final class LoaderState {
        public final StatusAdBitmapLoader loader = StatusAdBitmapLoader.this;
        /**
         * A LoaderThread given this queue waits on its monitor while it is empty, so producers
         * must add under that lock and call notify to wake it.
         */
        public final Queue<LoadRequest> pendingRequests = new LinkedList<>();
        public LoaderThread loaderThread;
        public LoaderState() {
        }
    }

    public final class LoaderThread extends Thread {
        /**
         * Checked only at the top of each loop pass, so a thread blocked in wait stays blocked
         * until a notify or an interrupt wakes it.
         */
        public volatile boolean stopRequested;
        private final Queue<LoadRequest> requestQueue;

        public LoaderThread(Queue<LoadRequest> queue) {
            super("StatusAdBitmapLoaderThread");
            Log.i("StatusAdBitmapCache/LoaderThread constructor");
            this.requestQueue = queue;
        }

        @Override
        public final void run() {
            // 10 is Android's background thread priority, which keeps decoding below the UI
            // thread.
            Process.setThreadPriority(10);
            try {
                while (!this.stopRequested) {
                    final LoadRequest request;
                    Queue<LoadRequest> queue = this.requestQueue;
                    synchronized (queue) {
                        // Waiting in a loop rather than once guards against spurious wakeups; wait
                        // releases the queue lock while blocked.
                        while (this.requestQueue.isEmpty()) {
                            Log.i("StatusAdBitmapCache/LoaderThread paused");
                            this.requestQueue.wait();
                        }
                        request = this.requestQueue.poll();
                    }
                    if (request != null) {
                        Bitmap bitmap;
                        Log.i("StatusAdBitmapCache/LoaderThread processImageToLoad start key=" + request.key);
                        // The cache is checked first, so a key already decoded by an earlier
                        // request is reused without reading the file.
                        MemoryCache<String, Bitmap> cache = StatusAdBitmapLoader.this.cache;
                        synchronized (cache) {
                            Bitmap cachedBitmap = cache.get(request.key);
                            bitmap = cachedBitmap;
                        }
                        if (bitmap == null) {
                            Log.i("StatusAdBitmapCache/LoaderThread processImageToLoad decode-and-resize key=" + request.key);
                            int width = request.width;
                            int height = request.height;
                            // Blurred images target a tenth of the requested size; for example, a
                            // 1080x1920 request becomes 108x192.
                            if (request.blur) {
                                width /= 10;
                                height /= 10;
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // This first pass reads only the image dimensions into outWidth and
                            // outHeight, without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(request.file.getPath(), options);
                            options.inSampleSize = 1;
                            int outWidth = options.outWidth;
                            int outHeight = options.outHeight;
                            // The sample size doubles while half the image divided by it still
                            // meets both targets. For example, a file 1000 high and 800 wide with
                            // a 200x200 target goes 1→2→4, then stops at 4 because 500/4=125 is
                            // below 200, so it decodes at about 250x200.
                            if (outHeight > height || outWidth > width) {
                                // Double the sample size while the halved image still covers the target size
                                while (true) {
                                    int halfHeight = outHeight / 2;
                                    int sampleSize = options.inSampleSize;
                                    if (halfHeight / sampleSize < height || (outWidth / 2) / sampleSize < width) {
                                        break;
                                    }
                                    options.inSampleSize *= 2;
                                }
                            }
                            options.inJustDecodeBounds = false;
                            // applyBlur's result is not reassigned, so it works on the bitmap
                            // itself, and only blurred decodes request a mutable bitmap.
                            options.inMutable = request.blur;
                            bitmap = BitmapFactory.decodeFile(request.file.getPath(), options);
                            if (request.blur) {
                                FilterUtils.applyBlur(bitmap, 4);
                            }
                            // A failed decode yields null and is not cached, so a later request
                            // for the same key reads the file again.
                            if (bitmap != null) {
                                Log.i("StatusAdBitmapCache/LoaderThread processImageToLoad cache-bitmap key=" + request.key);
                                MemoryCache<String, Bitmap> cache2 = StatusAdBitmapLoader.this.cache;
                                synchronized (cache2) {
                                    cache2.put(request.key, bitmap);
                                }
                            }
                        } else {
                            Log.i("StatusAdBitmapCache/LoaderThread processImageToLoad bitmap-already-cached key=" + request.key);
                        }
                        // Copied into a final local so the lambda can capture it.
                        final Bitmap result = bitmap;
                        // The result is posted even when it is null; the main-thread block decides
                        // whether anything reaches the callback.
                        StatusAdBitmapLoader.this.mainHandler.post(() -> {
                            View imageView = request.view.get();
                            ImageLoadCallback callback = request.callback;
                            if (imageView == null) {
                                Log.i("StatusAdBitmapCache/LoaderThread error weak-reference key=" + request.key + " loadingCallback=" + callback);
                            } else if (result == null) {
                                Log.i("StatusAdBitmapCache/LoaderThread error bitmap-is-null key=" + request.key);
                            } else if (request.key.equals(imageView.getTag())) {
                                Log.i("StatusAdBitmapCache/LoaderThread success key=" + request.key + " imageView=" + imageView);
                                callback.onBitmapLoaded(result);
                            } else {
                                Log.i("StatusAdBitmapCache/LoaderThread error view-doesnt-match-tag key=" + request.key + " imageView=" + imageView + " imageView-tag=" + imageView.getTag());
                            }
                        });
                    }
                    // Checks and clears the interrupt flag after each request, so an interrupt
                    // ends the thread even while the queue stays non-empty.
                    if (Thread.interrupted()) {
                        Log.i("StatusAdBitmapCache/LoaderThread interrupted");
                        return;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during wait arrives here; the thread exits and any queued requests
                // stay in the queue.
                Log.i("StatusAdBitmapCache/LoaderThread InterruptedException");
                return;
            }
        }
    }

}
