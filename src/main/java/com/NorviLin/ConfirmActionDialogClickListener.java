/*
 * Dialog button handler that blocks the current chat and then posts a BlockCompletedRunnable to
 * the list view. The button index is not checked.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ConfirmActionDialogClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    ConfirmActionDialogClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.chatBlocker.block(conversation, conversation.chat, null);
        // Posting to the list view runs the follow-up on its UI thread after the current click has
        // returned.
        conversation.listView.post(new BlockCompletedRunnable(conversation));
    }
}
