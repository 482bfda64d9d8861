/*
 * Cancels the input dialog from its button, so the dialog's cancel listener runs just as it does
 * for a back press.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

final class InputDialogCancelListener implements DialogInterface.OnClickListener {

    final Utils utils;

    InputDialogCancelListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
