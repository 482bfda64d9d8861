/*
 * Forwards a dialog button press to the static SettingsChat.handleDialogConfirm with the stored
 * context; which button was pressed is ignored.
 */
package com.NorviLin;

import android.content.Context;
import android.content.DialogInterface;

final class ChatDialogConfirmListener
implements DialogInterface.OnClickListener {
    private final Context context;

    ChatDialogConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SettingsChat.handleDialogConfirm(this.context);
    }
}
