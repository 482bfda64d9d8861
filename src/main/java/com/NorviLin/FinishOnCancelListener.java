/*
 * Cancel listener that finishes the bound activity whenever the dialog is cancelled, so leaving
 * the dialog that way also closes the screen.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    private final MessageReplyActivity activity;

    FinishOnCancelListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
