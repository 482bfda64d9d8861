/*
 * Stores the chosen item index under "themes_show_downloads" through CustomizedListView's int
 * preference helper, dismisses the dialog and then calls loadThemes on the activity.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.DialogInterface;

/** The counter shown on each theme (0 none, 1 total downloads, 2 views today): saved, then the list reloaded. */
final class DownloadsOptionListener implements DialogInterface.OnClickListener {
    final Context context;
    final CustomizedListView activity;

    DownloadsOptionListener(Context context, CustomizedListView activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the item index, so the order of the dialog's items must match the meanings 0, 1
        // and 2.
        CustomizedListView.putThemesIntPref(context, "themes_show_downloads", which);
        dialog.dismiss();
        activity.loadThemes();
    }
}
