/*
 * Loads message pictures into views off the main thread and hands each result back on the main
 * thread through a callback. load records the latest request string per view in requests and
 * serves a memory-cache hit at once. Otherwise it shows the placeholder and decodes on the
 * executor: first the media file on disk, sampled toward the requested size, then the thumbnail
 * bytes stored with the message. The posted result is delivered only if the view still wants that
 * same request; otherwise the callback hears of a cancel. requests and the callbacks are used on
 * the main thread, so load must be called there too.
 */
package com.lanvedor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.NorviLin.core.AppComponent;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Thumbnail;
import com.NorviLin.protocol.media.MediaMessage;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Loads message thumbnails into views: decoded off the main thread from the media file when it is
 * on disk, else from the thumbnail stored with the message, kept in a memory cache, and handed to
 * the view's callback on the main thread unless the view was given another message meanwhile.
 */
public final class ThreadUtils {
    /** For the small embedded previews: opaque JPEGs, decoded at half the memory. */
    public static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    static {
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha. These options
        // are only read by decodes and never changed per call.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private static volatile ThreadUtils instance;
    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int thumbnailSize;
    /**
     * Capacity is in bytes because sizeOf returns each bitmap's byte count. A 256 MB heap limit
     * gives a 16 MB cache, and the least recently used bitmaps are evicted beyond that.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /** The request each view shows now (main thread only). */
    private final Map<View, String> requests = new WeakHashMap<>();

    ThreadUtils(Executor executor, int thumbnailSize) {
        this.executor = executor;
        this.thumbnailSize = thumbnailSize;
    }

    public static ThreadUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    float density = AppComponent.instance.context.getResources().getDisplayMetrics().density;
                    // The default size is 100 density-independent pixels. At density 2.0 that is
                    // 200 px; the cast truncates fractions, so 2.625 gives 262.
                    instance = new ThreadUtils(AppInfo.getInstance(), (int) (100 * density));
                }
            }
        }
        return instance;
    }

    /** The message thread is the main thread, where MessageWorker runs its work. */
    public static boolean isMessageThread() {
        return ThreadUtils2.isMainThread();
    }

    /** The default size in pixels of a thumbnail's longer side. */
    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public void loadThumbnail(Message2 message, View view, ThumbnailCallback callback) {
        // The cache key is the bare message key, so every loadThumbnail and display call for one
        // message shares bitmaps of the same size.
        load(message, view, callback, String.valueOf(message.key));
    }

    public void displayThumbnail(Message2 message, View view, ThumbnailCallback callback) {
        loadThumbnail(message, view, callback);
    }

    /** cacheKey keeps this view's bitmap apart from others of the same message (e.g. "quoted-" + key). */
    public void loadThumbnail(Message2 message, View view, ImageCallback callback, String cacheKey) {
        load(message, view, callback, cacheKey);
    }

    /** The picture at up to callback.getMaxSize(), e.g. a status image filling the screen. */
    public void loadBitmap(Message2 message, View view, BitmapCallback callback) {
        // The bitmap- prefix keeps full pictures apart from thumbnails even when their sizes
        // match.
        load(message, view, callback, "bitmap-" + message.key);
    }

    /** Shows the thumbnail in view; with no callback the bitmap is just set on it. */
    public void display(Message2 message, ImageView view, ThumbnailCallback callback) {
        // The default callback draws at this loader's default size and sets only non-null bitmaps,
        // so with no picture the view keeps whatever it already showed.
        loadThumbnail(message, view, callback != null ? callback : new ThumbnailCallback() {
            @Override
            public int getThumbnailSize() {
                return thumbnailSize;
            }

            @Override
            public void onThumbnailLoaded(View v, Bitmap bitmap, Message2 m) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void load(Message2 message, View view, ThumbnailCallback callback, String key) {
        int size = callback.getThumbnailSize();
        // The size is part of the key, as in "42@200", so one message at two sizes is cached and
        // tracked separately.
        String request = key + "@" + size;
        // This is recorded before the cache check, so even a cache hit supersedes a load still
        // running for this view. That older load later sees a different request and reports a
        // cancel.
        requests.put(view, request);
        Bitmap cached = cache.get(request);
        if (cached != null) {
            // A hit is delivered synchronously, with no placeholder and without removing the
            // view's entry from requests.
            callback.onThumbnailLoaded(view, cached, message);
            return;
        }
        callback.showPlaceholder(view);
        // Decoding runs on the executor. Its result goes back through mainHandler, because
        // requests and the callback are used on the main thread.
        executor.execute(() -> {
            byte[] embedded = null;
            // The file on disk is tried first; the embedded bytes are read only when it gives
            // nothing.
            Bitmap bitmap = decodeFile(message, size);
            if (bitmap == null) {
                embedded = embeddedThumbnail(message);
                bitmap = embedded == null ? null : BitmapFactory.decodeByteArray(embedded, 0, embedded.length, bitmapOptions);
            }
            // A failure means stored bytes existed but did not decode. A message with neither a
            // file nor bytes is not a failure; it yields a null bitmap instead.
            boolean failed = bitmap == null && embedded != null;
            // An effectively final copy of bitmap, which the lambda below requires.
            Bitmap result = bitmap;
            mainHandler.post(() -> {
                // Compares against the view's latest request. If the view was given another
                // message or size meanwhile, this result is dropped and never cached.
                if (!request.equals(requests.get(view))) {
                    callback.onLoadCancelled();
                    return;
                }
                // Once the entry is removed, any other in-flight load for this view counts as
                // cancelled, even one with the same request string.
                requests.remove(view);
                if (failed) {
                    Log.w("thumbnail/decode failed " + message.key);
                    callback.onLoadFailed(view, message);
                    return;
                }
                // Null results are not cached, so a message without a picture is tried again on
                // every load.
                if (result != null) {
                    cache.put(request, result);
                }
                // result may be null here; each callback class decides what that means.
                callback.onThumbnailLoaded(view, result, message);
            });
        });
    }

    private static Bitmap decodeFile(Message2 message, int size) {
        // Only media messages that have media data can have a file to decode.
        if (!(message instanceof MediaMessage) || ((MediaMessage) message).mediaData == null) {
            return null;
        }
        File file = ((MediaMessage) message).mediaData.file;
        if (file == null || !file.exists()) {
            return null;
        }
        // Media types 3 and 13 go whole to MediaFileUtils.createVideoThumbnail, with no size
        // sampling.
        if (message.mediaType == 3 || message.mediaType == 13) {
            return MediaFileUtils.createVideoThumbnail(file.getAbsolutePath());
        }
        // Fresh options are made on every call because bounds and sample size are written into
        // them; the shared bitmapOptions is not used here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still keeps the longer side at or above
        // size. For a 4000x3000 image at size 300 it goes 1, 2, 4, 8 and stops because 4000/16 =
        // 250 < 300, so it decodes at 500x375.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** The thumbnail stored with the message: loaded bytes, else its data column, else raw_data. */
    static byte[] embeddedThumbnail(Message2 message) {
        Thumbnail thumbnail = message.getThumbnail();
        // The order is: a loaded Thumbnail's data, then resolveThumbnail for one not yet loaded,
        // then getThumbnailBytes when the message has no Thumbnail object.
        byte[] bytes = thumbnail == null ? message.getThumbnailBytes()
                : thumbnail.isLoaded() ? thumbnail.getData() : thumbnail.resolveThumbnail();
        // Empty arrays count as no thumbnail, so load never tries to decode zero bytes.
        return bytes == null || bytes.length == 0 ? null : bytes;
    }

    /**
     * Told the loader's steps for one view: the placeholder while it loads, the bitmap (null when
     * the message has none), or the cancel when the view was given another message first.
     */
    public abstract static class ThumbnailCallback {
        public abstract int getThumbnailSize();

        public abstract void onThumbnailLoaded(View view, Bitmap bitmap, Message2 message);

        /**
         * By default the placeholder goes to onLoadStarted, a failure to onThumbnailLoaded with
         * null, and a cancel to onComplete. A subclass needs only the two abstract methods.
         */
        public void showPlaceholder(View view) {
            onLoadStarted(view);
        }

        public void onLoadStarted(View view) {
        }

        /** The stored thumbnail did not decode. */
        public void onLoadFailed(View view, Message2 message) {
            // By default a decode failure looks the same as a message with no picture.
            onThumbnailLoaded(view, null, message);
        }

        public void onLoadCancelled() {
            // Only a cancel reaches onComplete; a delivered bitmap never calls it.
            onComplete();
        }

        public void onComplete() {
        }
    }

    /** A thumbnail callback under its image names; a thumbnail that does not decode is told apart. */
    public abstract static class ImageCallback extends ThumbnailCallback {
        public abstract int getMaxSize();

        public abstract void onImageLoaded(View view, Bitmap bitmap, Message2 message);

        /**
         * This no-argument overload is separate from onLoadStarted(View). showPlaceholder below
         * calls only this one.
         */
        public void onLoadStarted() {
        }

        /**
         * This does nothing by default, so unlike the base class a failure does not turn into
         * onImageLoaded with null.
         */
        public void onLoadFailed(View view) {
        }

        @Override
        public int getThumbnailSize() {
            return getMaxSize();
        }

        @Override
        public void onThumbnailLoaded(View view, Bitmap bitmap, Message2 message) {
            onImageLoaded(view, bitmap, message);
        }

        @Override
        public void showPlaceholder(View view) {
            onLoadStarted();
        }

        @Override
        public void onLoadFailed(View view, Message2 message) {
            onLoadFailed(view);
        }
    }

    /** A callback for a whole picture: empty while it loads or when there is none. */
    public abstract static class BitmapCallback extends ThumbnailCallback {
        public abstract int getMaxSize();

        public abstract void onEmpty(View view);

        public abstract void onLoaded(View view, Bitmap bitmap, Message2 message);

        public abstract void onCancelled();

        @Override
        public int getThumbnailSize() {
            return getMaxSize();
        }

        @Override
        public void onThumbnailLoaded(View view, Bitmap bitmap, Message2 message) {
            // Null covers both a missing picture and a decode failure, which reaches here through
            // the inherited onLoadFailed.
            if (bitmap == null) {
                onEmpty(view);
            } else {
                onLoaded(view, bitmap, message);
            }
        }

        @Override
        public void showPlaceholder(View view) {
            // While loading, the view is shown in the same empty state as when there is no
            // picture.
            onEmpty(view);
        }

        @Override
        public void onLoadCancelled() {
            // A cancel goes to onCancelled, not to onComplete.
            onCancelled();
        }
    }
}
