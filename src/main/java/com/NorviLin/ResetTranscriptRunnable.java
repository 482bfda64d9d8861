/*
 * Switches the list to always scroll to the bottom and makes the adapter redraw its rows.
 */
package com.NorviLin;

final class ResetTranscriptRunnable implements Runnable
{
    private final Conversation conversation;

    ResetTranscriptRunnable(Conversation conversation)
    {this.conversation = conversation;}
    @Override
    public final void run()
    {
        // Transcript mode 2 is AbsListView's TRANSCRIPT_MODE_ALWAYS_SCROLL.
        conversation.listView.setTranscriptMode(2);
        conversation.adapter.notifyDataSetChanged();
    }
}
