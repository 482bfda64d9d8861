/*
 * Dialog button listener that, for any button, first dismisses dialog 106 through ActivityDialogs
 * and then finishes the bound activity.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private final MessageReplyActivity activity;

    FinishOnClickListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MessageReplyActivity activity = this.activity;
        ActivityDialogs.dismissDialog(activity, 106);
        activity.finish();
    }
}
