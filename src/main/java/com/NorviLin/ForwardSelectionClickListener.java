/*
 * Jumps to the first forwarded message and rebuilds the highlight set from the forwarded messages.
 * Only messages newer than the message at the top of the visible list are highlighted. When
 * forwardMessages is empty, only the focus change happens.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.protocol.Message2;

final class ForwardSelectionClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    ForwardSelectionClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(View view)
    {
        conversation.listView.onWindowFocusChanged(false);

        if (!conversation.forwardMessages.isEmpty())
        {
            // Highlights are rebuilt on each click, not added to earlier ones.
            conversation.highlightedIds.clear();

            int position = conversation.listView.getFirstVisiblePosition();
            Message2 previousFirst = conversation.adapter.getMessage(position);

            if (previousFirst != null)
            {
                // A row without a remote jid is skipped in favour of the next one
                if (previousFirst.key.remoteJid == null)
                {
                    previousFirst = conversation.adapter.getMessage(position + 1);
                }
                // If the next row is missing as well, nothing is highlighted, but showMessage
                // still runs.
                if (previousFirst != null)
                {
                    // Example: if the top row's timestamp is 1000 and the forwarded messages have
                    // 900 and 1200, only the message at 1200 gets its key added.
                    for (Message2 extraMessage : conversation.forwardMessages)
                    {if (extraMessage.timestamp > previousFirst.timestamp) conversation.highlightedIds.add(extraMessage.key);}
                }
            }
            // get(0) is safe here because the list was checked to be non-empty.
            conversation.showMessage(conversation.forwardMessages.get(0));
        }
    }
}
