/*
 * Singleton tracking the state of shared storage. initialize reads the mount state into blocked
 * and readOnly, resolves the app's Media folder, creates the folder when storage is writable, then
 * sets initialized; getMediaDirectory and isUnavailable run it lazily. The static methods report
 * space and removability straight from the system and need no initialization.
 */
package com.NorviLin.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where media files go (the app's folder on shared storage) and whether that storage can be used
 * now: blocked when it is not mounted, readOnly when mounted read-only. initialize() reads the
 * state; getMediaDirectory() does so when it has not been read yet.
 */
public final class MediaStorage {
    private static volatile MediaStorage instance;
    private final Context context;
    /**
     * Set last in initialize, so once it is true the other fields hold a state that was read.
     */
    public volatile boolean initialized;
    public volatile boolean blocked;
    public volatile boolean readOnly;
    public volatile File mediaDir;

    private MediaStorage(Context context) {
        this.context = context;
    }

    public static MediaStorage getInstance() {
        if (instance == null) {
            synchronized (MediaStorage.class) {
                if (instance == null) {
                    instance = new MediaStorage(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    public synchronized void initialize() {
        String state = Environment.getExternalStorageState();
        // Mounted gives neither flag, mounted read-only gives readOnly, and any other state, such
        // as removed or unmounted, gives blocked.
        readOnly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        blocked = !readOnly && !Environment.MEDIA_MOUNTED.equals(state);
        // null when shared storage is not available, and then left null.
        mediaDir = context.getExternalFilesDir("Media");
        // Folder creation is tried only when storage is writable; a failure is logged rather than
        // thrown, and mediaDir stays set.
        if (mediaDir != null && !readOnly && !blocked && !mediaDir.isDirectory() && !mediaDir.mkdirs()) {
            Log.w("media-storage/init/mkdirs failed " + mediaDir);
        }
        initialized = true;
        Log.i("media-storage/init state=" + state + " dir=" + mediaDir);
    }

    /** The media folder, or null when shared storage has none. */
    public File getMediaDirectory() {
        // The check is not under the lock, so racing callers may both call initialize; the method
        // is synchronized, so they run one after the other.
        if (!initialized) {
            initialize();
        }
        return mediaDir;
    }

    /** Nothing can be written to shared storage now. */
    public boolean isUnavailable() {
        if (!initialized) {
            initialize();
        }
        // Uses the state read at initialization; it is not checked again.
        return blocked || readOnly;
    }

    /** Storage is mounted writable and the app holds the permission to write it. */
    public boolean canWrite() {
        // The permission is checked on every call, while the mount state comes from the cached
        // read.
        return !isUnavailable() && android.support.v4.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Opens file for writing from its start, creating its folder first. */
    public OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // An existing file is truncated.
        return new FileOutputStream(file);
    }

    /** Free bytes where media is stored. */
    public static long getAvailableBytes() {
        // Measures external storage, where mediaDir lives.
        return getExternalAvailable();
    }

    public static long getInternalAvailable() {
        // Stats of the data directory, meaning internal storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getInternalTotal() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getExternalAvailable() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalTotal() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** Shared storage is a removable card, not built-in memory. */
    public static boolean hasRemovableStorage() {
        return Environment.isExternalStorageRemovable();
    }

    public static boolean isStorageRemovable() {
        // Alias of hasRemovableStorage.
        return hasRemovableStorage();
    }
}
