/*
 * Blocks the conversation's chat after a 300 ms pause: it records the block with the source
 * "block_dialog", performs it, then refreshes the conversation.
 */
package com.NorviLin;

import android.os.SystemClock;

final class BlockContactRunnable implements Runnable
{
    private final Conversation conversation;

    BlockContactRunnable(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void run()
    {
        // SystemClock.sleep blocks whatever thread runs this for 300 ms.
        SystemClock.sleep(300L);
        conversation.chatBlocker.recordBlock(conversation.chat, "block_dialog");
        conversation.chatBlocker.block(conversation, conversation.chat, null);
        conversation.refreshAfterBlock();
    }
}
