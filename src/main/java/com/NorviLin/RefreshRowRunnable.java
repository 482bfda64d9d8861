/*
 * Updates the on-screen row for one message. The action code picks what is updated: 8 updates
 * progress, 12 updates media, and any other value rebinds the whole row.
 */
package com.NorviLin;

import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

final class RefreshRowRunnable implements Runnable
{
    private final Conversation conversation;
    private final Message2 message;
    private final int action;

    RefreshRowRunnable(Conversation conversation, Message2 message, int action)
    {
        this.conversation = conversation;
        this.message = message;
        this.action = action;
    }

    @Override
    public final void run()
    {
        // findRow looks the row up by message key; it returns null when no such row is shown.
        ConversationRow convertView = conversation.findRow(message.key);
        if (convertView != null)
        {
            // For example, action 8 refreshes only the progress display, while 0 falls through to
            // bind(message, true).
            if (action == 8) {
                convertView.updateProgress();
            } else if (action == 12) {
                convertView.updateMedia();
            } else {
                convertView.bind(message, true);
            }
        }
        // Each missing row is logged only once
        else if (!conversation.missingRowIds.contains(message.key))
        {
            // The key is added before logging, so later refreshes for the same message skip the
            // log. The set keeps growing with each new key.
            conversation.missingRowIds.add(message.key);
            // The log line holds the message id, the visible position range and the list's total
            // count.
            Log.i("conversation/refresh: no view for " + message.key.id + " " + conversation.listView.getFirstVisiblePosition() + "-" + conversation.listView.getLastVisiblePosition() +
                    " (" + conversation.listView.getCount() + ")");
        }
    }
}
