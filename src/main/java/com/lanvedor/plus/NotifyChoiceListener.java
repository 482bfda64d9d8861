/*
 * Saves the tapped row index of a single-choice dialog under "notify_selection" and closes the
 * dialog.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.DialogInterface;

/** Stores the chosen row as the "notify_selection" mode that getHideNotifyStat reads. */
final class NotifyChoiceListener implements DialogInterface.OnClickListener {

    final Context context;

    NotifyChoiceListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the zero-based row index, so the first row stores 0.
        Utils.setAppPrefInt(context, "notify_selection", which);
        dialog.dismiss();
    }
}
