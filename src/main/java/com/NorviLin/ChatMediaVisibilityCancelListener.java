/*
 * Closes the media visibility dialog when its cancel button is pressed, leaving the selected mode
 * and the stored settings untouched.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ChatMediaVisibilityCancelListener implements DialogInterface.OnClickListener {
    private final ChatMediaVisibilityDialog mediaVisibilityDialog;

    ChatMediaVisibilityCancelListener(ChatMediaVisibilityDialog chatmediavisibilitydialog) {
        mediaVisibilityDialog = chatmediavisibilitydialog;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        mediaVisibilityDialog.dialog.dismiss();
    }
}
