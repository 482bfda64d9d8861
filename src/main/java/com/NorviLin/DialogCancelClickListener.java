/*
 * Dialog button handler that calls onDialogCancelled, whatever button index it receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    DialogCancelClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.onDialogCancelled();
    }
}
