/*
 * Only dismisses the dialog; no deletion task is started, so every file stays in place.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

/** "No" in the clean files dialog leaves the files alone. */
final class ClearFilesCancelListener implements DialogInterface.OnClickListener {

    final Utils utils;

    ClearFilesCancelListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
