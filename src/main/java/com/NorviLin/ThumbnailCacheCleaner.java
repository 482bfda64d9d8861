/*
 * Storage cleanup run for AlarmService. It deletes cache files older than 7 days (604,800,000 ms),
 * then trims the .Thumbs directory by walking its files in the comparator's last-modified order.
 * Files are deleted until one passes the keep test. AlarmService.finishCleanup is called
 * afterwards. The wake lock, if any, is released in finally even when cleanup throws, in which
 * case finishCleanup is skipped.
 */
package com.NorviLin;

import android.os.PowerManager;

import com.NorviLin.core.MediaStorage;
import com.lanvedor.util.CacheFileUtils;
import com.lanvedor.util.FileComparators;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ThumbnailCacheCleaner implements Runnable {
    private final AlarmService service;
    private final PowerManager.WakeLock wakeLock;

    ThumbnailCacheCleaner(AlarmService service, PowerManager.WakeLock wakeLock) {
        this.service = service;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        AlarmService service = this.service;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        try {
            CacheFileUtils.deleteOlderThan(service.fileStorage.getCacheDir(), 604800000L);

            File[] files = service.fileStorage.directories.getDir(".Thumbs").listFiles();
            // listFiles returns null when the directory is missing or cannot be listed, and the
            // trim is then skipped.
            if (files != null) {
                long directoryLengthBeforeCleanup = 0;
                for (File file : files) {
                    directoryLengthBeforeCleanup += file.length();
                }
                // A directory whose files total zero bytes needs no trim.
                if (directoryLengthBeforeCleanup > 0) {
                    List<File> filesList = new ArrayList<>(Arrays.asList(files));
                    Collections.sort(filesList, FileComparators.BY_LAST_MODIFIED);
                    long storageAvailableBeforeCleanup = MediaStorage.getAvailableBytes();
                    long now = System.currentTimeMillis();
                    for (File f : filesList) {
                        long lastModified = f.lastModified();

                        // keep files younger than a week unless the cache is too large
                        if (now - lastModified < 604800000L && (
                                directoryLengthBeforeCleanup <= 20000000L &&
                                        (directoryLengthBeforeCleanup <= 2000000L || 50000000L <= storageAvailableBeforeCleanup || storageAvailableBeforeCleanup <= 0L)
                        )) {
                            // The break stops the walk, so no later file in the sorted list is
                            // examined. For example, a 3-day-old file is deleted when the files
                            // total 5,000,000 bytes with 10,000,000 free, because the total
                            // exceeds 2,000,000 and free space lies between 0 and 50,000,000. With
                            // a 1,500,000-byte total it is kept and the loop ends.
                            break;
                        }
                        long fileLength = f.length();
                        Log.i("cleanup/" + f.getName() + ":" + now + " - " + lastModified + " fileLength=" + fileLength +
                                " directoryLengthBeforeCleanup=" + directoryLengthBeforeCleanup +
                                " storageAvailableBeforeCleanup=" + storageAvailableBeforeCleanup);
                        if (!f.delete()) {
                            Log.i("cleanup/failed to delete " + f.getName());
                        } else {
                            // Totals change only on a successful delete, so the keep test sees the
                            // shrinking directory and the growing free space. A failed delete
                            // leaves both unchanged.
                            directoryLengthBeforeCleanup -= fileLength;
                            storageAvailableBeforeCleanup += fileLength;
                        }
                    }
                }
            }
            AlarmService.finishCleanup(service);
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
}
