/*
 * Keeps per-file reference counts in a store keyed by absolute path, and deletes a file only once
 * its count is used up. A lazily created singleton wraps the store's own instance.
 */
package com.NorviLin;

import com.NorviLin.data.MediaRefStore;
import com.lanvedor.util.Log;

import java.io.File;

/**
 * Decides when a media file can go. Files that several messages share (forwards, broadcast copies)
 * carry a reference count in media_refs; a file only one message uses carries none.
 */
public final class MediaFileManager {
    private static volatile MediaFileManager instance;
    private final MediaRefStore refStore;

    private MediaFileManager(MediaRefStore refStore) {
        this.refStore = refStore;
    }

    public static MediaFileManager getInstance() {
        if (instance == null) {
            synchronized (MediaFileManager.class) {
                // The second null check inside the lock keeps two threads from each building an
                // instance, and the volatile field makes the finished object visible to other
                // threads.
                if (instance == null) {
                    instance = new MediaFileManager(MediaRefStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** count more messages use file; not counted when the file is not shared. */
    public void addReferences(File file, int count, boolean shared) {
        if (shared) {
            // Only shared files get an entry, and the count given becomes the file's stored count.
            refStore.setRefCount(file.getAbsolutePath(), count);
        }
    }

    /** count messages of type mediaType stopped using file; it is deleted once unused, if deleteFiles. */
    public void deleteFile(File file, byte mediaType, boolean deleteFiles, int count) {
        int left = refStore.releaseRef(file.getAbsolutePath(), count);
        // Short-circuit order means file.delete() runs only when no references remain and
        // deleteFiles is set; the log clamps a negative remainder to 0.
        boolean deleted = left <= 0 && deleteFiles && file.delete();
        Log.i("media-file-manager/delete " + file + " type=" + mediaType + " refs-left=" + Math.max(left, 0) + " deleted=" + deleted);
    }
}
