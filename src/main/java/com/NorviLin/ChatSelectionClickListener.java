/*
 * On click, unarchives every chat in the selection and logs an action for each one. It also
 * restores the chat's saved timestamp where the map has one, then refreshes the list a single
 * time.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ChatSelectionClickListener implements View.OnClickListener {
    private final ConversationsFragment.ChatActions owner;
    private final ArrayList chats;
    private final HashMap timestamps;

    ChatSelectionClickListener(ConversationsFragment.ChatActions owner, ArrayList chats, HashMap timestamps) {
        this.owner = owner;
        this.chats = chats;
        this.timestamps = timestamps;
    }

    @Override
    public final void onClick(View view) {
        ConversationsFragment.ChatActions chatActions = owner;
        ArrayList chatList = chats;
        HashMap timestampMap = timestamps;
        Iterator iterator = chatList.iterator();
        while (iterator.hasNext()) {
            // The list is raw, so each element is cast to Jid and must hold one.
            Jid jid = (Jid)iterator.next();
            chatActions.fragment.chatStorage.setArchived(jid, false);
            chatActions.fragment.actionLog.log(4, jid, 0L, 0);
            Long l = (Long)timestampMap.get(jid);
            // A chat with no map entry is still unarchived and logged; only the timestamp step is
            // skipped.
            if (l == null) continue;
            ConversationsFragment conversationsFragment = chatActions.fragment;
            // A stored timestamp that is not positive falls back to the current time
            long timestamp = l > 0L ? l.longValue() : chatActions.fragment.clock.now();
            ConversationsFragment.updateTimestamp(conversationsFragment, jid, timestamp);
        }
        // The adapter is notified once after the loop rather than once per chat.
        chatActions.fragment.listAdapter.notifyDataSetChanged();
    }
}
