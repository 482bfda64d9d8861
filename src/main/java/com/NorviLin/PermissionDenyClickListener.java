/*
 * Dialog button handler that removes dialog 17 from the conversation, whatever button index it
 * receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class PermissionDenyClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    PermissionDenyClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActivityDialogs.removeDialog(conversation, 17);
    }
}
