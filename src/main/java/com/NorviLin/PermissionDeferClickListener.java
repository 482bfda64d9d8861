/*
 * Dialog button handler that removes dialog 12 from the conversation, whatever button index it
 * receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class PermissionDeferClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    PermissionDeferClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActivityDialogs.removeDialog(conversation, 12);
    }
}
