/*
 * Runs after a report-and-block: it first refreshes the conversation's block-dependent state, then
 * finishes the conversation screen.
 */
package com.NorviLin;

/** After a report-and-block: the chat follows the block list, then closes. */
final class BlockCompletedRunnable implements Runnable {
    private final Conversation conversation;

    BlockCompletedRunnable(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        conversation.refreshAfterBlock();
        conversation.finish();
    }
}
