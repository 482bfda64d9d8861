/*
 * Dialog button listener that, for any button, dismisses dialog 17 of the bound activity through
 * ActivityDialogs without finishing the activity.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    private final MessageReplyActivity activity;

    DismissDialogClickListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityDialogs.dismissDialog(activity, 17);
    }
}
