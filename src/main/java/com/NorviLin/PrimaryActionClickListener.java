/*
 * Holds the screen and the contact of one result row; a click builds the chat intent for that
 * contact's jid and starts it from that screen.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.data.ChatEntry2;

/** A registered phone row: opens the chat with that number's user. */
final class PrimaryActionClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final ChatEntry2 contact;

    PrimaryActionClickListener(AddContactResultActivity activity, ChatEntry2 contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(Conversation.createIntent(activity, contact.jid));
    }
}
