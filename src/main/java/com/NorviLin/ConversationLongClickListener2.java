/*
 * On a long press of a conversation row, opens the row menu, passing the chat together with the
 * row's chat id and index.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.jid.Jid;

final class ConversationLongClickListener2 implements View.OnLongClickListener {
    private final ConversationsFragment.RowActions owner;
    private final Jid chat;
    private final ConversationsFragment.ChatRow row;

    @Override
    public final boolean onLongClick(View view) {
        ConversationsFragment.RowActions rowActions = owner;
        Jid chat = this.chat;
        ConversationsFragment.ChatRow row = this.row;
        rowActions.fragment.showRowMenu(chat, row.chatId, row.index);
        // Returning true marks the long press as consumed.
        return true;
    }

    ConversationLongClickListener2(ConversationsFragment.RowActions owner, Jid chat, ConversationsFragment.ChatRow row) {
        this.owner = owner;
        this.chat = chat;
        this.row = row;
    }
}
