/*
 * Runs start-up work on a background thread: first the folders, then the widget redraw.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.os.AsyncTask;

/** Start-up work off the main thread: the PLUS folders, and the Plus widget redrawn with the current logo. */
final class StartupTask extends AsyncTask<Void, Void, Void> {

    final Context context;

    StartupTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The folders are created before the widget is updated.
        BackupHelper.ensurePlusDirs();
        WhatsAppWidgetProvider.updatePlusWidget(context);
        return null;
    }
}
