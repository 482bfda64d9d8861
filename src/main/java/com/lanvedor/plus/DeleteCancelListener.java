/*
 * Registered as a dialog cancel listener, it calls cancel(false) on the DeleteFilesTask it was
 * built with.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

/** Backing out of the progress dialog cancels the task, so no "space freed" toast follows. */
final class DeleteCancelListener implements DialogInterface.OnCancelListener {

    final DeleteFilesTask task;

    DeleteCancelListener(DeleteFilesTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing false lets a running deletion finish its work instead of interrupting the worker
        // thread.
        task.cancel(false);
    }
}
