/*
 * Singleton that fills Thumbnail objects with image bytes, taken first from the thumbnail's own
 * resolveThumbnail and otherwise from ThumbnailStore under the owning message's key. Synchronous
 * loads run on the caller's thread and log a warning when that is the UI thread. Asynchronous
 * loads are queued on one HandlerThread started in the constructor, so they run one at a time in
 * posting order.
 */
package com.NorviLin.protocol;

import android.os.Handler;
import android.os.HandlerThread;

import com.NorviLin.data.ThumbnailStore;
import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils2;

public class ThumbnailLoader
{
    private static volatile ThumbnailLoader instance;
    private final Handler handler;
    private final ThumbnailStore mediaStore;
    
    private ThumbnailLoader(final ThumbnailStore mediaStore) {
        final HandlerThread handlerThread = new HandlerThread("MessageThumbnailAsyncLoader thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.mediaStore = mediaStore;
    }
    
    public static ThumbnailLoader getInstance() {
        if (ThumbnailLoader.instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (ThumbnailLoader.instance == null) {
                    ThumbnailLoader.instance = new ThumbnailLoader(ThumbnailStore.getInstance());
                }
            }
        }
        return ThumbnailLoader.instance;
    }
    
    // Loads the thumbnails of the message and of each message linked from it.
    final void loadThumbnails(Message2 message2) {
        // Walks the quote chain: for A quoting B quoting C, it loads the thumbnails of A, B and C
        // in that order and stops at the first null quoted.
        while (true) {
            if (ThreadUtils2.isMainThread()) {
                Log.w("thumbs are loaded on ui thread", new Throwable());
            }
            if (message2 == null) {
                return;
            }
            if (message2.getThumbnail() != null) {
                this.loadThumbnail(message2.getThumbnail());
            }
            if (message2.quoted == null) {
                break;
            }
            message2 = message2.quoted;
        }
    }
    
    public final void loadThumbnail(final Thumbnail thumbnail) {
        // Thumbnails that are already loaded are skipped. A null from resolveThumbnail falls back
        // to the store, and whatever the store returns is passed to restoreThumbnail.
        if (!thumbnail.isLoaded()) {
            byte[] load = thumbnail.resolveThumbnail();
            if (load == null) {
                load = this.mediaStore.load(thumbnail.message.key);
            }
            thumbnail.restoreThumbnail(load);
        }
    }
    
    public final void loadThumbnailAsync(final Thumbnail thumbnail, final Runnable runnable) {
        // For an already loaded thumbnail, the callback runs immediately on the calling thread
        // rather than on the handler thread.
        if (thumbnail.isLoaded()) {
            runnable.run();
            return;
        }
        this.handler.post(new ThumbnailLoadTask(this, thumbnail, runnable));
    }
}
