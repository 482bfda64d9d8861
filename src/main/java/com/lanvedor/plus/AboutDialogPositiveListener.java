/*
 * Handles the about dialog's positive button. It dismisses the dialog first, then starts
 * WebViewActivity from the owning activity, with BackupHelper.filesUrl parsed as the intent's data
 * URI.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The about dialog's OK: opens the mirror site that the dialog names. */
final class AboutDialogPositiveListener implements DialogInterface.OnClickListener {
    final CustomizedListView activity;

    AboutDialogPositiveListener(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, WebViewActivity.class).setData(Uri.parse(BackupHelper.filesUrl)));
    }
}
