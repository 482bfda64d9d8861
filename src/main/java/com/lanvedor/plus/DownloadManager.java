/*
 * Thumbnails pass through three layers. The first is a synchronized in-memory map keyed by URL,
 * the second is files in a "themes" folder under the app cache named from the URL's hash, and the
 * third is the network, fetched on a pool of three threads. A weak map records the last URL asked
 * for each ImageView, so a late result for a recycled view is dropped. The static open helpers
 * give every request the debug base rewrite and 15 second timeouts, and other theme tasks use them
 * too.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the theme thumbnails through a memory and a file cache, and opens the theme servers' URLs.
 * The utils preference "debug_themes_base" (a base URL ending in '/') stands in for the theme hosts
 * (and the translate host).
 */
public final class DownloadManager {
    static final String HOST_KEY = "debug_themes_base";

    /**
     * Not final, because loadImage replaces the pool once it has been shut down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Context context;
    private final File cacheDir;
    private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * With WeakHashMap keys, views that are no longer referenced drop out without being removed
     * explicitly.
     */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Results are posted to the main looper because an ImageView may only be changed on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    DownloadManager(Context context) {
        this.context = context;
        this.cacheDir = new File(context.getCacheDir(), "themes");
        cacheDir.mkdirs();
    }

    /** The URL the app asks for, with a theme (or translate) host replaced by the debug base when one is set. */
    public static String resolve(Context context, String url) {
        // An empty preference means no rewrite. Otherwise the regex replaces a known host prefix,
        // plus all the slashes after it, with base, and the path that follows stays as it was.
        String base = BackupHelper.getUtilsPref(context, HOST_KEY);
        return base.isEmpty() ? url : url.replaceFirst("^(http://(203\\.0\\.113\\.(10|20)|updates\\.example)|https://(themes\\.example|translate\\.yandex\\.net))/+", base);
    }

    static HttpURLConnection open(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(context, url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    static InputStream openStream(Context context, String url) throws IOException {
        HttpURLConnection connection = open(context, url);
        // Any status other than 200 is raised as an IOException, so callers need only one failure
        // path.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /** Shows the image at url in view; a new theme's thumbnails are fetched again instead of read from the file cache. */
    void loadImage(final String url, final ImageView view, final boolean newTheme) {
        // Recorded before the cache check, so the latest request for this view wins over any fetch
        // still pending.
        views.put(view, url);
        Bitmap cached = bitmaps.get(url);
        // newTheme skips a memory hit and goes on to a network fetch even when a bitmap is already
        // cached.
        if (cached != null && !newTheme) {
            view.setImageBitmap(cached);
            return;
        }
        // Clears the old image so a recycled view does not show another row's thumbnail while its
        // own loads.
        view.setImageDrawable(null);
        // A null or empty URL leaves the view blank. Because views still maps the view to that
        // URL, a pending fetch for an older URL will not be shown there.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
        executor.execute(() -> {
            final Bitmap bitmap = fetch(url, newTheme);
            if (bitmap == null) {
                return;
            }
            bitmaps.put(url, bitmap);
            handler.post(() -> {
                // Set only when the view still wants this URL; otherwise the view has been reused
                // for another row since the request.
                if (url.equals(views.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap fetch(String url, boolean refresh) {
        // The cache file name is the hex form of url.hashCode(); for example, a hash of 255 gives
        // the name "ff".
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        try {
            // refresh forces a download even when the file exists, overwriting it.
            if (refresh || !file.isFile()) {
                try (InputStream in = openStream(context, url); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // decodeFile returns null for data that is not an image, and loadImage then shows
            // nothing.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            Log.w("themes/thumbnail/failed " + url, e);
            // A failed or partial download is removed, so the next call fetches again instead of
            // decoding a broken file.
            file.delete();
            return null;
        }
    }
}
