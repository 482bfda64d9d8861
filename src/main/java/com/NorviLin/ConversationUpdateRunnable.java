/*
 * Wraps one notifyDataSetChanged call on the given conversation's adapter so that it can be
 * scheduled as a Runnable.
 */
package com.NorviLin;

/** Redraws the chat's rows from its messages. */
final class ConversationUpdateRunnable implements Runnable {
    private final Conversation conversation;

    ConversationUpdateRunnable(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        conversation.adapter.notifyDataSetChanged();
    }
}
