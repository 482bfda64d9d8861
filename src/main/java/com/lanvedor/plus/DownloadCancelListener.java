/*
 * Accepts any AsyncTask and cancels it when its progress dialog is cancelled.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;
import android.os.AsyncTask;

/** Cancelling a download's progress dialog cancels the download task. */
final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final AsyncTask task;

    DownloadCancelListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing true interrupts the worker thread, so a blocking read in the download can stop
        // early.
        task.cancel(true);
    }
}
