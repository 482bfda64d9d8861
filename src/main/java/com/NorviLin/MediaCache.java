package com.NorviLin;

import com.NorviLin.core.MediaStorage;
import com.NorviLin.protocol.media.MediaMessage;

import java.io.File;

/** Where downloaded media files go: the media directory, one file per message. */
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
        File dir = storage.getMediaDirectory();
        dir.mkdirs();
        String name = message.mediaName != null ? message.mediaName : message.key.id;
        return new File(dir, message.key.id + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
