/*
 * Dialog button handler that removes dialog 7 from the conversation, whatever button index it
 * receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    PermissionRequestClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActivityDialogs.removeDialog(conversation, 7);
    }
}
