/*
 * Process-wide singleton, built lazily from the app context, that fetches GIF media over HTTP.
 * loadPreview decodes a still on a two-thread pool and sets it on an ImageView only if the view's
 * tag still names that URL. getGif checks the shared GifCache, and on a miss downloads
 * synchronously through DownloadTask. DownloadTask streams into a temp file in the cache
 * directory, renames it into files/gif_search, makes a JPEG first-frame preview and caches the
 * item. Run as an AsyncTask instead, it hands the file and preview to a FileCallback on the main
 * thread.
 */
package com.NorviLin.gif_search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.NetworkStateManager;
import com.lanvedor.util.Log;
import com.lanvedor.util.UserAgentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads GIF search media: stills for the grid, GIF files (cached by URL under the app's
 * gif_search folder) for previews and for sending.
 */
public final class GifSearchClient {
    /**
     * volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile GifSearchClient instance;

    final Context appContext;
    final HttpClient httpClient = new HttpClient();
    final File fileStore;
    final NetworkStateManager connectivity = NetworkStateManager.getInstance();
    final File mediaDirectory;
    /**
     * Two core and two maximum threads with an unbounded queue, so at most two fetches run at once
     * and the rest wait. With core equal to max, the 30 s keep-alive does not retire threads by
     * default.
     */
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    final CacheManager cacheManager = new CacheManager();

    private GifSearchClient(Context appContext) {
        this.appContext = appContext;
        // Downloads are written here as temp files and renamed out once complete.
        this.fileStore = appContext.getCacheDir();
        // Finished GIFs live here. DownloadTask creates the folder when it is missing.
        this.mediaDirectory = new File(appContext.getFilesDir(), "gif_search");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * clients.
     */
    public static GifSearchClient getInstance() {
        if (instance == null) {
            synchronized (GifSearchClient.class) {
                if (instance == null) {
                    instance = new GifSearchClient(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    /** Shows the still at url in view once it is fetched. */
    public void loadPreview(final String url, final ImageView view) {
        // The tag marks the latest URL requested for this view. If a recycled view is rebound to
        // another URL, the older result fails the check in onPostExecute.
        view.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A stream that cannot be decoded yields null without an exception, and
                // onPostExecute ignores null.
                try (InputStream in = httpClient.open(url)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w("gif/preview/failed " + url + " " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(executor);
    }

    /** The GIF file at url, from the cache or downloaded now (not on the main thread); null on failure. */
    public File getGif(String url, int providerType) {
        // The cache is created on first use and shared by every call.
        GifCache cache = cacheManager.getCache();
        GifCacheItemSerializable cached = cache.get(url);
        // A cached entry whose file was deleted counts as a miss and is downloaded again.
        if (cached != null && cached.getFile().exists()) {
            return cached.getFile();
        }
        // Calls download() directly on the calling thread, not as an AsyncTask, so the caller must
        // be off the main thread. The null callback is never reached on this path.
        GifCacheItemSerializable item = new DownloadTask(appContext, httpClient, fileStore, connectivity, url, providerType, mediaDirectory, cache, null).download();
        return item == null ? null : item.getFile();
    }

    /**
     * file and preview are null when the download failed.
     */
    public interface FileCallback {
        void onLoaded(String url, File file, byte[] preview);
    }

    /** Opens a URL with the app's user agent. */
    static final class HttpClient {
        InputStream open(String url) throws IOException {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", UserAgentProvider.getInstance().getUserAgent());
            // Waits 15 s to connect and 30 s for each read before failing with an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The caller owns the returned stream and must close it. The connection is not
            // disconnected here.
            return connection.getInputStream();
        }
    }

    final class CacheManager {
        private GifCache cache;

        /**
         * synchronized, so concurrent first calls create only one GifCache.
         */
        synchronized GifCache getCache() {
            if (cache == null) {
                cache = new GifCache(executor);
            }
            return cache;
        }
    }

    /** Downloads one GIF into the media folder, caches it and hands it to the callback. */
    public static final class DownloadTask extends AsyncTask<Void, Void, GifCacheItemSerializable> {
        private final Context appContext;
        private final HttpClient httpClient;
        private final File fileStore;
        private final NetworkStateManager connectivity;
        private final String url;
        private final int providerType;
        private final File mediaDirectory;
        private final GifCache cache;
        private final FileCallback callback;

        DownloadTask(Context appContext, HttpClient httpClient, File fileStore, NetworkStateManager connectivity, String url, int providerType,
                     File mediaDirectory, GifCache cache, FileCallback callback) {
            this.appContext = appContext;
            this.httpClient = httpClient;
            this.fileStore = fileStore;
            this.connectivity = connectivity;
            this.url = url;
            this.providerType = providerType;
            this.mediaDirectory = mediaDirectory;
            this.cache = cache;
            this.callback = callback;
        }

        GifCacheItemSerializable download() {
            // Offline requests return null at once without touching the disk.
            if (!connectivity.isConnected()) {
                Log.w("gif/download/no-network " + url);
                return null;
            }
            // The name is provider type, a dash, then the hex of the URL's hashCode. E.g. type 2
            // with hash 255 gives 2-ff.gif. A negative hash prints as eight hex digits, never with
            // a minus sign.
            File target = new File(mediaDirectory, providerType + "-" + Integer.toHexString(url.hashCode()) + ".gif");
            try {
                // Downloading to a temp file first means a partial download never appears under
                // the target name.
                File temp = File.createTempFile("gif", ".tmp", fileStore);
                try (InputStream in = httpClient.open(url); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    // read blocks until data arrives and returns -1 at end of stream, which ends
                    // the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // && binds tighter than ||. The store fails when the folder is missing and cannot
                // be made, or when the rename fails. Otherwise the temp file becomes the target.
                if (!mediaDirectory.isDirectory() && !mediaDirectory.mkdirs() || !temp.renameTo(target)) {
                    // Removed so the failed store leaves no temp file behind.
                    temp.delete();
                    Log.w("gif/download/store-failed " + target + " in " + appContext.getFilesDir());
                    return null;
                }
            } catch (IOException e) {
                Log.w("gif/download/failed " + url + " " + e);
                return null;
            }
            // The preview comes from the stored file and is null if no frame decodes. The item is
            // cached either way.
            GifCacheItemSerializable item = new GifCacheItemSerializable(target, firstFrame(target));
            cache.put(url, item);
            return item;
        }

        private static byte[] firstFrame(File file) {
            // decodeFile returns null when the file cannot be decoded as an image.
            Bitmap frame = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (frame == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 80, so any transparency in the frame is lost.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        }

        @Override
        protected GifCacheItemSerializable doInBackground(Void... params) {
            return download();
        }

        @Override
        protected void onPostExecute(GifCacheItemSerializable item) {
            // Runs on the main thread. The callback must be non-null when the task is executed,
            // unlike the direct download() call in getGif.
            callback.onLoaded(url, item == null ? null : item.getFile(), item == null ? null : item.preview);
        }
    }
}
