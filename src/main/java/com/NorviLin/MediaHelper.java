/*
 * Tracks the download attached to each media item in a synchronized weak map, and forwards cancel
 * requests for media messages to the download manager singleton. Only getDownload and setDownload
 * share the map; cancel does not touch it.
 */
package com.NorviLin;

import com.lanvedor.MediaData;
import com.lanvedor.media.download.MediaDownload;

import java.util.Map;
import java.util.WeakHashMap;

/** The download running for each message's media. */
public final class MediaHelper {
    public static final MediaHelper INSTANCE = new MediaHelper();
    /**
     * Weak keys let an entry vanish once its MediaData is no longer held elsewhere, so a finished
     * item needs no explicit removal. WeakHashMap is not thread-safe, which is why the accessors
     * are synchronized.
     */
    private final Map<MediaData, MediaDownload> downloads = new WeakHashMap<>();

    private MediaHelper() {
    }

    public static MediaHelper getInstance() {
        return INSTANCE;
    }

    /** Stops the transfer of the message's media. */
    public final void cancel(com.NorviLin.protocol.Message2 message, boolean userInitiated) {
        // Messages without media are ignored.
        if (message instanceof com.NorviLin.protocol.media.MediaMessage) {
            com.lanvedor.media.download.DownloadManager.getInstance().cancelDownload((com.NorviLin.protocol.media.MediaMessage) message);
        }
    }

    public final synchronized MediaDownload getDownload(MediaData media) {
        return downloads.get(media);
    }

    public final synchronized void setDownload(MediaData media, MediaDownload download) {
        // A null download clears the entry rather than storing null.
        if (download == null) {
            downloads.remove(media);
        } else {
            downloads.put(media, download);
        }
    }
}
