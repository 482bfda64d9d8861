/*
 * Lazily builds one shared store from the app context and media storage. Directories resolves
 * named folders on every getDir call, so a media directory that appears later is used from then
 * on. update creates the thumbnail folder in whichever root is current.
 */
package com.NorviLin;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.MediaStorage;
import com.lanvedor.util.Log;

import java.io.File;

/** The app's cache dir and its folders in the media storage (".Thumbs" and the like). */
public final class FileStore {
    private static volatile FileStore instance;
    private final Context context;
    public final Directories directories;

    private FileStore(Context context, MediaStorage mediaStorage) {
        this.context = context;
        this.directories = new Directories(context, mediaStorage);
    }

    public static FileStore getInstance() {
        if (instance == null) {
            synchronized (FileStore.class) {
                if (instance == null) {
                    instance = new FileStore(AppComponent.instance.context, MediaStorage.getInstance());
                }
            }
        }
        return instance;
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }

    /** Makes the thumbnail folder once the media storage is writable. */
    public void update() {
        File thumbs = directories.getDir(".Thumbs");
        // mkdirs runs only when the folder is missing; a failure is logged, for example when a
        // file already holds the name.
        if (!thumbs.isDirectory() && !thumbs.mkdirs()) {
            Log.w("filestore/update/mkdirs failed " + thumbs);
        }
    }

    /** Folders by name inside the media folder, or inside the app's files when shared storage has none. */
    public static final class Directories {
        private final Context context;
        private final MediaStorage mediaStorage;

        Directories(Context context, MediaStorage mediaStorage) {
            this.context = context;
            this.mediaStorage = mediaStorage;
        }

        public File getDir(String name) {
            // A null media directory falls back to the app's files dir, so getDir(".Thumbs") then
            // names .Thumbs inside that dir.
            File root = mediaStorage.getMediaDirectory();
            return new File(root != null ? root : context.getFilesDir(), name);
        }
    }
}
