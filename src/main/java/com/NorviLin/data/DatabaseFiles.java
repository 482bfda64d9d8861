/*
 * Deals with a broken or cramped database. handleCorruption first lets SqliteRepair try to recover
 * the file, handing it a DatabaseFiles for the same context. Only when that fails does it delete
 * the file and its sidecar files.
 */
package com.NorviLin.data;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.lanvedor.util.CacheFileUtils;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The files of a SQLite database: repairs a corrupt one, or removes it so it is created anew.
 */
public final class DatabaseFiles {
    private final Context context;

    DatabaseFiles(Context context) {
        this.context = context;
    }

    /** Clears the app's cache when the database's disk has less than the given bytes free. */
    final void ensureFreeSpace(long bytes) {
        File dir = this.context.getFilesDir();
        // Example: if 100 MB is needed and 40 MB is usable, the cache directory's contents are
        // deleted. Free space is not checked again afterwards.
        if (dir.getUsableSpace() < bytes) {
            Log.w("dbfiles/low-space need:" + bytes + " free:" + dir.getUsableSpace());
            CacheFileUtils.deleteContents(this.context.getCacheDir());
        }
    }

    static void handleCorruption(File dbFile) {
        Log.e("dbfiles/corrupt " + dbFile);
        AtomicReference<Double> restored = new AtomicReference<>();
        Context context = AppComponent.instance.context;
        if (SqliteRepair.recoverDatabase(context, new DatabaseFiles(context), dbFile, restored)) {
            Log.i("dbfiles/corrupt/repaired restored%:" + restored.get());
            return;
        }
        // The empty suffix deletes the database itself. The journal, WAL and shared-memory files
        // go too, so a new database is not opened beside stale ones.
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            CacheFileUtils.deleteFile(new File(dbFile.getPath() + suffix));
        }
        Log.i("dbfiles/corrupt/deleted " + dbFile);
    }
}
