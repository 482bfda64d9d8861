/*
 * Dialog button handler that removes dialog 106, the same id ConfirmPermissionClickListener
 * removes after granting.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class PermissionRetryClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    PermissionRetryClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActivityDialogs.removeDialog(conversation, 106);
    }
}
