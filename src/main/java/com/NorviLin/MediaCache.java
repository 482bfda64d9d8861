/*
 * Maps a media message to its local file path through a lazily built singleton over MediaStorage;
 * directories are created on each call, so the returned path's parent exists unless creating it
 * failed.
 */
package com.NorviLin;

import android.os.Environment;

import com.NorviLin.core.MediaStorage;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.media.MediaMessage;
import com.gb.atnfas.GB;

import java.io.File;

/** Where downloaded media files go: the media directory, one file per message; a status's in the Story folder. */
public final class MediaCache {
    private static volatile MediaCache instance;
    private final MediaStorage storage;

    private MediaCache(MediaStorage storage) {
        this.storage = storage;
    }

    public static MediaCache getInstance() {
        if (instance == null) {
            synchronized (MediaCache.class) {
                if (instance == null) {
                    instance = new MediaCache(MediaStorage.getInstance());
                }
            }
        }
        return instance;
    }

    public final File fileFor(MediaMessage message) {
        if (JidUtils.isStatus(message.key.jid)) {
            // A status's picture or video is kept where the mod's Story screen lists them (getImages).
            File statuses = new File(Environment.getExternalStorageDirectory(), GB.GBWA() + "/Media/.Statuses");
            statuses.mkdirs();
            // Media types 3 and 13 are saved as .mp4 and all others as .jpg, named by the message
            // id.
            return new File(statuses, message.key.id + (message.mediaType == 3 || message.mediaType == 13 ? ".mp4" : ".jpg"));
        }
        File dir = storage.getMediaDirectory();
        dir.mkdirs();
        String name = message.mediaName != null ? message.mediaName : message.key.id;
        // The id prefix keeps names unique per message, and unsafe characters become underscores:
        // id X1 with name "my pic?.jpg" gives "X1-my_pic_.jpg".
        return new File(dir, message.key.id + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
