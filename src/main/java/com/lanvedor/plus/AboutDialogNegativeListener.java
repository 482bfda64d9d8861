/*
 * Dismisses the dialog on click only while the activity is not finishing; which button was pressed
 * is not checked, so any button given this listener closes the dialog.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

/** The about dialog's Cancel: closes it (it is not cancelable otherwise). */
final class AboutDialogNegativeListener implements DialogInterface.OnClickListener {
    final CustomizedListView activity;

    AboutDialogNegativeListener(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
