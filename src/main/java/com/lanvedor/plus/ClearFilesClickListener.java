/*
 * Captures the four directories when the dialog is built and, on the click, hands them all to a
 * new DeleteFilesTask running on Utils.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

import java.io.File;

/** "Yes" in the clean files dialog deletes the four folders' files in the background. */
final class ClearFilesClickListener implements DialogInterface.OnClickListener {

    final Utils utils;
    final File[] dirs;

    ClearFilesClickListener(Utils utils, File logsDir, File databasesDir, File cacheDir, File downloadsDir) {
        this.utils = utils;
        this.dirs = new File[] { logsDir, databasesDir, cacheDir, downloadsDir };
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast passes the array as the varargs list itself, so the task gets four separate
        // File parameters rather than one array.
        new DeleteFilesTask(utils, (byte) 0).execute((Object[]) dirs);
    }
}
