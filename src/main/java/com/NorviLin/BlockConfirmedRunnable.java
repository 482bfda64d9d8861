/*
 * Runs after a block is confirmed and only refreshes the conversation's block-dependent state,
 * leaving the screen open.
 */
package com.NorviLin;

/** After the block dialog's confirm: the chat's menu and input follow the block list. */
final class BlockConfirmedRunnable implements Runnable {
    private final Conversation conversation;

    BlockConfirmedRunnable(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        conversation.refreshAfterBlock();
    }
}
