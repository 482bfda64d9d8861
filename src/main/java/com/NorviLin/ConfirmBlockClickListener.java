package com.NorviLin;

import android.content.DialogInterface;

import com.lanvedor.util.Preconditions;

/**
 * Confirms a block choice along one of two paths chosen at construction. With isBlocking set, it
 * blocks the chat through chatBlocker and posts BlockConfirmedRunnable. Otherwise it goes through
 * the block list.
 */
final class ConfirmBlockClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;
    /**
     * Selects which of the two onClick paths runs.
     */
    private final boolean isBlocking;

    ConfirmBlockClickListener(Conversation conversation, boolean isBlocking)
    {
        this.conversation = conversation;
        this.isBlocking = isBlocking;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        if (isBlocking)
        {
            conversation.chatBlocker.block(conversation, conversation.chat, null);
            conversation.listView.post(new BlockConfirmedRunnable(conversation));
        }
        else
        {
            // This path calls setBlocked with true and the chat's userJid, which must be non-null.
            conversation.blockList.setBlocked(conversation, true, Preconditions.checkNotNull(conversation.chat.userJid));
        }
    }
}
