/*
 * Confirms the restart dialog: it sets the ready flag and restarts the app.
 */
package com.lanvedor.plus;

import android.app.Dialog;
import android.content.DialogInterface;

/** "Yes" on the restart question restarts the app so the changed settings apply. */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set before the restart call so the confirmation is already recorded when the restart
        // begins.
        BackupHelper.dialogConfirmed = true;
        Utils.setReadyFlag();
        // The listener holds no context of its own, so it takes it from the dialog.
        Utils.rebootApp(((Dialog) dialog).getContext());
    }
}
