/*
 * Logs a disk error together with the number of its source, then shows the user a toast through
 * MessageWorker; onDiskIOError is a second name for the same call.
 */
package com.NorviLin.data;

import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.lanvedor.util.Log;

/**
 * Tells the user that the message database could not be read or written.
 */
public final class DiskErrorHandler {
    public static final DiskErrorHandler INSTANCE = new DiskErrorHandler();
    public static final DiskErrorHandler instance = INSTANCE;

    private DiskErrorHandler() {
    }

    public final void onDiskError(int source) {
        // The source appears only in the log; every source gets the same toast.
        Log.e("msgstore/diskio-error source:" + source);
        MessageWorker.getInstance().showToast(R.string.error_msgstore_db_diskio, 1);
    }

    public final void onDiskIOError(int source) {
        onDiskError(source);
    }
}
