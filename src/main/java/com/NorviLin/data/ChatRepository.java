/*
 * Builds the chat list the screens show by joining two stores. Each ChatInfo from ChatStore
 * becomes the ContactStore entry for the same jid, with the chat's lastMessage copied on. For
 * groups with a stored subject, the subject replaces the name. Every call reads ChatStore afresh,
 * so the database load happens on first use there.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat list as the screens show it: ChatStore's chats as contact entries, each carrying its
 * chat's last message (and a group's subject as its name).
 */
public final class ChatRepository {
    private static volatile ChatRepository instance;
    private final ChatStore chatStore;
    private final ContactStore contactStore;

    private ChatRepository(ChatStore chatStore, ContactStore contactStore) {
        this.chatStore = chatStore;
        this.contactStore = contactStore;
    }

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository(ChatStore.getInstance(), ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean hasChat(Jid jid) {
        return chatStore.containsChat(jid);
    }

    /** The entry of a listed chat, or null when jid has none. */
    public ChatEntry2 getChat(Jid jid) {
        // ChatStore.get also returns null for a null jid, so a null jid gives null here.
        ChatInfo chat = chatStore.get(jid);
        return chat == null ? null : entry(chat);
    }

    public List<ChatEntry2> getChats() {
        List<ChatEntry2> entries = new ArrayList<>();
        // The order follows the map's iteration; nothing here sorts by sort timestamp.
        for (Map.Entry<Jid, ChatInfo> chat : chatStore.entries()) {
            entries.add(entry(chat.getValue()));
        }
        return entries;
    }

    /** A copy, so chats can be removed while it is walked. */
    public Set<Jid> getChatJids() {
        Set<Jid> jids = new HashSet<>();
        // The source is a live ConcurrentHashMap view, so chats added or removed during this walk
        // may or may not appear.
        for (Map.Entry<Jid, ChatInfo> chat : chatStore.entries()) {
            jids.add(chat.getKey());
        }
        return jids;
    }

    public void removeChat(Jid jid) {
        // Only the in-memory chat is dropped; its database rows stay, unlike
        // ChatListEditor.deleteChat.
        chatStore.remove(jid);
    }

    private ChatEntry2 entry(ChatInfo chat) {
        ChatEntry2 entry = contactStore.getContact(chat.jid);
        // lastMessage is copied as stored and may be null. Unlike ChatStore.getContact, nothing
        // here loads it.
        entry.lastMessage = chat.lastMessage;
        // A group with a null subject keeps its contact name, as do non-group chats.
        if (entry.isGroup() && chat.subject != null) {
            entry.displayName = chat.subject;
        }
        return entry;
    }
}
