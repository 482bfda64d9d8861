/*
 * DisplayImage tags the view with the URL and shows a cached bitmap at once, or clears the view.
 * Otherwise it loads the picture on one of this instance's three worker threads. The result goes
 * into a cache shared by all instances and is posted back to the main thread. There it is applied
 * only if the view's tag still holds that URL.
 */
package com.gb.Themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvedor.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from http(s) URLs or file paths in ImageViews, loaded off the main thread and
 * kept in a small memory cache. A recycled view shows only the picture it last asked for.
 */
public class ImageLoader {
    /**
     * Entries are sized in bytes by getByteCount, so 8 MiB holds two 1000x1000 ARGB_8888 bitmaps
     * of 4,000,000 bytes each.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView view) {
        view.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        // Clears any older picture while a recycled view waits for its new one.
        view.setImageBitmap(cached);
        if (cached != null || url == null) return;
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url);
                // Failed loads are not cached, so the next request for the same URL tries again.
                if (bitmap == null) return;
                cache.put(url, bitmap);
                main.post(new Runnable() {
                    public void run() {
                        if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            // Anything that does not start with "http" is read as a local file path.
            if (!url.startsWith("http")) return BitmapFactory.decodeFile(url);
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("themes/image " + url);
            return null;
        }
    }
}
