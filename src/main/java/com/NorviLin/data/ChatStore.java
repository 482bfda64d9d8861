/*
 * Keeps the chat list as a ConcurrentHashMap from jid to ChatInfo, filled lazily. Every accessor
 * passes through ensureLoaded, which reads chat_view once under the object's lock and then marks
 * the store loaded. After that, reads go straight to the map, and only put, remove and reset
 * change it. Most getters are thin lookups with a fixed default for unknown jids (null, 0, 1,
 * false or -1). A few forward to StatusStore, MessageLoader or ChatDeletionManager.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat list in memory: one ChatInfo per chat, read from chat_view on first use. The message
 * store adds chats with put and writes their rows; reset() drops the copy so the next use reads the
 * database again. A chat's lastMessage is left for the message store to fill.
 */
public final class ChatStore {
    private static volatile ChatStore instance;
    private final DatabaseHelper databaseHelper;
    private final JidResolver jidResolver;
    /**
     * Concurrent so that lookups from any thread need no lock. Only loading and reset take the
     * object's lock.
     */
    private final ConcurrentHashMap<Jid, ChatInfo> chats = new ConcurrentHashMap<>();
    /**
     * Volatile so the fast-path check sees a load finished by another thread. It is set only after
     * the map is filled.
     */
    private volatile boolean loaded;

    private ChatStore(DatabaseHelper databaseHelper, JidResolver jidResolver) {
        this.databaseHelper = databaseHelper;
        this.jidResolver = jidResolver;
    }

    public static ChatStore getInstance() {
        if (instance == null) {
            synchronized (ChatStore.class) {
                if (instance == null) {
                    instance = new ChatStore(DatabaseLocks.getInstance().databaseHelper, JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    private void ensureLoaded() {
        // The first check skips the lock once loaded. The second, inside the lock, stops a waiting
        // thread from loading again.
        if (loaded) {
            return;
        }
        synchronized (this) {
            if (loaded) {
                return;
            }
            try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT raw_string_jid, display_message_row_id, last_message_row_id, last_read_message_row_id, last_read_receipt_sent_message_row_id, last_important_message_row_id, archived, sort_timestamp, mod_tag, gen, my_messages, plaintext_disabled, show_group_description, subject, unseen_message_count, unseen_missed_calls_count, unseen_row_count, unseen_earliest_message_received_time FROM chat_view", null)) {
                while (cursor.moveToNext()) {
                    // Unparseable jid strings resolve to null. Those rows are logged and skipped,
                    // and the load goes on.
                    Jid jid = jidResolver.resolve(cursor.getString(0));
                    if (jid == null) {
                        Log.w("chatstore/load/bad-jid " + cursor.getString(0));
                        continue;
                    }
                    ChatInfo chat = new ChatInfo(jid);
                    // Column 1, display_message_row_id, goes to lastMessageRowId, and column 2,
                    // last_message_row_id, goes to lastMessageTableId. rowId maps NULL to 1.
                    chat.lastMessageRowId = rowId(cursor, 1);
                    chat.lastMessageTableId = rowId(cursor, 2);
                    chat.lastReadRowId = rowId(cursor, 3);
                    // Read without rowId, so a NULL here is not mapped to 1.
                    chat.lastReadReceiptSentRowId = cursor.getLong(4);
                    chat.lastImportantRowId = rowId(cursor, 5);
                    chat.archived = cursor.getInt(6) != 0;
                    chat.sortTimestamp = cursor.getLong(7);
                    chat.modTag = cursor.getInt(8);
                    chat.gen = cursor.getDouble(9);
                    // -1 marks a NULL column, keeping it apart from a stored 0.
                    chat.myMessages = cursor.isNull(10) ? -1 : cursor.getInt(10);
                    chat.plaintextDisabled = cursor.getInt(11);
                    chat.showGroupDescription = cursor.getInt(12) != 0;
                    chat.subject = cursor.getString(13);
                    chat.unseenMessageCount = cursor.getInt(14);
                    chat.unseenMissedCallsCount = cursor.getInt(15);
                    chat.unseenRowCount = cursor.getInt(16);
                    chat.unseenEarliestMessageReceivedTime = cursor.getLong(17);
                    // When two rows resolve to the same jid, the first one read is kept.
                    chats.putIfAbsent(jid, chat);
                }
            }
            Log.i("chatstore/load " + chats.size());
            // If the query throws, loaded stays false and the next call tries the whole load
            // again.
            loaded = true;
        }
    }

    /** A row pointer, 1 ("none") when the column is empty. */
    private static long rowId(Cursor cursor, int column) {
        // 1 is the same "none" value ChatMessageIndex returns.
        return cursor.isNull(column) ? 1L : cursor.getLong(column);
    }

    /** The chat with jid, or null. */
    public ChatInfo get(Jid jid) {
        // A null jid returns before loading, so it never triggers the database read.
        if (jid == null) {
            return null;
        }
        ensureLoaded();
        return chats.get(jid);
    }

    public ChatInfo getChat(Jid jid) {
        return get(jid);
    }

    /** The chat's current (last) message, or null. */
    public Message2 getContact(Jid jid) {
        ChatInfo chat = get(jid);
        // The message is loaded only when none is cached and the pointer is past 1, the "none"
        // value. Once loaded, it stays cached on the ChatInfo.
        if (chat != null && chat.lastMessage == null && chat.lastMessageRowId > 1L) {
            // A chat read from the store gets its last message when first asked for it.
            chat.lastMessage = MessageLoader.getInstance().loadById(chat.lastMessageRowId);
        }
        return chat == null ? null : chat.lastMessage;
    }

    public boolean containsChat(Jid jid) {
        return get(jid) != null;
    }

    public void put(Jid jid, ChatInfo chat) {
        // The stored chats are loaded first, so the given ChatInfo replaces the database copy for
        // that jid rather than being kept out by a later load.
        ensureLoaded();
        chats.put(jid, chat);
    }

    public void remove(Jid jid) {
        // Loading first matters here: a later load would otherwise bring the removed chat back
        // from chat_view.
        ensureLoaded();
        chats.remove(jid);
    }

    public Set<Map.Entry<Jid, ChatInfo>> entries() {
        ensureLoaded();
        // This is a live, weakly consistent view, not a copy; changes made during iteration may
        // show.
        return chats.entrySet();
    }

    /** The contact's entry of the status list, or null. */
    public StatusInfo getStatusList(Jid jid) {
        return StatusStore.getInstance().getStatus(jid);
    }

    /** Whether a status still counts: one past its day is not played or marked. */
    public boolean isRelevant(Message2 message) {
        return !StatusStore.getInstance().isExpired(message);
    }

    public int getUnseenCount(Jid jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 0 : chat.unseenMessageCount;
    }

    public int getUnreadCount(Jid jid) {
        return getUnseenCount(jid);
    }

    public int getModTag(Jid jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 0 : chat.modTag;
    }

    public boolean isArchived(Jid jid) {
        ChatInfo chat = get(jid);
        return chat != null && chat.archived;
    }

    /** The chat's place in the chat list, newest first; -1 when it is not listed. */
    public int getPosition(Jid jid) {
        ChatInfo chat = get(jid);
        if (chat == null) {
            return -1;
        }
        // Counts the chats with a strictly larger sortTimestamp, archived ones included. With
        // timestamps 300, 200, 200 and 100, both 200s get 1 and the 100 gets 3.
        int position = 0;
        for (ChatInfo other : chats.values()) {
            if (other.sortTimestamp > chat.sortTimestamp) {
                position++;
            }
        }
        return position;
    }

    /** Important messages (mentions, replies to the user) are the unread rows above this one. */
    public long getImportantRangeStart(Jid jid) {
        ChatInfo chat = get(jid);
        // No chat gives 1, the same "none" value used for row pointers.
        return chat == null ? 1L : chat.lastReadRowId;
    }

    /** The last important row, 1 when there is none. */
    public long getImportantRangeEnd(Jid jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 1L : chat.lastImportantRowId;
    }

    /** 1 when the chat started without plaintext messages, 0 otherwise or with no chat. */
    public int getPlaintextDisabled(Jid jid) {
        ChatInfo chat = get(jid);
        return chat == null ? 0 : chat.plaintextDisabled;
    }

    /** The chat's deleted-chat job while it still has rows to remove, else null. */
    public ChatDeletionManager.DeletionJob getPendingClear(Jid jid) {
        ChatDeletionManager manager = ChatDeletionManager.getInstance();
        // The job is looked up only while countMessages reports rows left. The -1L is passed to
        // getJob as it stands.
        return manager.countMessages(jid) > 0 ? manager.getJob(jid, -1L) : null;
    }

    /** Forgets the chats; the next use reads them from the database again. */
    public synchronized void reset() {
        // Synchronized so a reset cannot interleave with a load in ensureLoaded. Clearing loaded
        // makes the next accessor read chat_view again.
        chats.clear();
        loaded = false;
        Log.i("chatstore/reset");
    }
}
