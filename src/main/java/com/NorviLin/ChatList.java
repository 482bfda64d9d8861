/*
 * Keeps one entry per chat jid in a list sorted by last message timestamp, newest first. A chat
 * without a last message counts as time 0 and sorts last. update inserts or refreshes an entry and
 * re-sorts only when the order breaks, and remove drops an entry. Every access to entries must
 * synchronize on that list, as update and remove do.
 */
package com.NorviLin;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The chats as the list shows them, newest last message first; guarded by entries. */
public final class ChatList {
    private static volatile ChatList instance;
    public final List<Entry> entries = new ArrayList<>();
    public final ChatRepository chatFilter;
    /**
     * b is compared before a to sort in descending order: times 200 and 100 put the chat at 200
     * first.
     */
    public final Comparator<Entry> comparator = (a, b) -> Long.compare(lastMessageTime(b), lastMessageTime(a));

    private ChatList(ChatRepository chatFilter) {
        this.chatFilter = chatFilter;
    }

    public static ChatList getInstance() {
        if (instance == null) {
            synchronized (ChatList.class) {
                if (instance == null) {
                    instance = new ChatList(ChatRepository.getInstance());
                }
            }
        }
        return instance;
    }

    /** Puts the chat's entry in its place; true when the order changed (a new chat or one that moved). */
    public boolean update(Jid jid, ChatEntry2 chat) {
        synchronized (entries) {
            int index = indexOf(jid);
            Entry entry = index < 0 ? new Entry() : entries.get(index);
            entry.jid = jid;
            entry.chat = chat;
            if (index < 0) {
                entries.add(entry);
            } else if ((index == 0 || comparator.compare(entries.get(index - 1), entry) <= 0)
                    && (index == entries.size() - 1 || comparator.compare(entry, entries.get(index + 1)) <= 0)) {
                // The entry still sits between its neighbours, so no sort is needed: with times
                // 300, 250, 100 and the middle one updated to 280, this returns false; updated to
                // 400, it falls through and moves to the front.
                return false;
            }
            // A new entry is appended and then sorted into place, so a new chat always returns
            // true.
            Collections.sort(entries, comparator);
            return true;
        }
    }

    public void remove(Jid jid) {
        synchronized (entries) {
            int index = indexOf(jid);
            if (index >= 0) {
                entries.remove(index);
            }
        }
    }

    public void deleteChat(Jid jid) {
        remove(jid);
    }

    private int indexOf(Jid jid) {
        for (int i = 0; i < entries.size(); i++) {
            // A linear scan comparing jids with equals, so each lookup costs time in proportion to
            // the number of chats.
            if (entries.get(i).jid.equals(jid)) {
                return i;
            }
        }
        return -1;
    }

    private static long lastMessageTime(Entry entry) {
        return entry.chat == null || entry.chat.lastMessage == null ? 0L : entry.chat.lastMessage.timestamp;
    }

    public static final class Entry {
        public Jid jid;
        public ChatEntry2 chat;
    }
}
