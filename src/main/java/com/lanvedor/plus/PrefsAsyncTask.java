/*
 * Runs the data-folder restore and/or backup off the main thread, then on the main thread
 * refreshes the log summary and, after a restore, asks whether to restart.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;

/**
 * Copies the app data folder to (params[1]) or back from (params[0]) /WhatsApp/PLUS/DataApp; a
 * restore then offers the restart that loads it.
 */
final class PrefsAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

    static final String DATA_DIR = "/WhatsApp/PLUS/DataApp";

    final Utils utils;

    PrefsAsyncTask(Utils utils) {
        this.utils = utils;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Two flags are required; restore runs before backup, so with both set the backup copies
        // the freshly restored data.
        if (params[0]) {
            BackupHelper.restoreAppData(utils, DATA_DIR);
        }
        if (params[1]) {
            BackupHelper.backupAppData(utils, DATA_DIR);
        }
        // The restore flag is passed on to onPostExecute.
        return params[0];
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        // The summary is refreshed after either operation.
        utils.updateLogSummary();
        if (restored) {
            BackupHelper.showConfirmDialog(utils);
        }
    }
}
