/*
 * On click, shows the change-number notification dialog fragment for the sender of a change-number
 * message, together with the number captured at construction.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.protocol.media.ChangeNumberMessage;
import com.lanvedor.util.Preconditions;

final class ChangeNumberClickListener implements View.OnClickListener
{
    private final Conversation conversation;
    private final ChangeNumberMessage message;
    /**
     * The number passed to the fragment; it comes from the creator, not from the message.
     */
    private final String number;

    ChangeNumberClickListener(Conversation conversation, ChangeNumberMessage message, String number)
    {
        this.conversation = conversation;
        this.message = message;
        this.number = number;
    }
    @Override
    public final void onClick(View view)
    {
        // Both the user's own jid and the contact looked up by message.jid go through
        // Preconditions.checkNotNull before the fragment is created.
        conversation.showDialogFragment(Conversation.ChangeNumberNotificationDialogFragment.newInstance(Preconditions.checkNotNull(conversation.myJid),
            Preconditions.checkNotNull(conversation.contacts.getContact(message.jid)), number));
    }
}
