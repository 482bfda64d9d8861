/*
 * Dialog button handler that first calls onPermissionGranted and then removes dialog 106 from the
 * conversation.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ConfirmPermissionClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    ConfirmPermissionClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.onPermissionGranted();
        ActivityDialogs.removeDialog(conversation, 106);
    }
}
