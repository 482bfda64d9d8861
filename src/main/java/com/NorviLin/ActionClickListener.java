/*
 * Dialog button listener that calls onActionConfirmed on the activity given at construction,
 * whichever button was pressed.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
    private final MessageReplyActivity activity;

    ActionClickListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.onActionConfirmed();
    }
}
