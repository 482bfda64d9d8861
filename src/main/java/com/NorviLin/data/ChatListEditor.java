/*
 * Applies one user action at a time to a single chat. Each edit looks the chat up in ChatStore,
 * changes the in-memory ChatInfo, and writes the same columns through ChatListWriter. Deleting
 * works the other way round: it drops the chat from memory first, then its rows, then hands the
 * messages to the message store. Archiving, reading and deleting end in notifyObservers, but
 * setting the sort timestamp notifies no one.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.NorviLin.MessageAcker;
import com.NorviLin.ReadReceiptsHelper;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

/**
 * The chat list's own edits of a chat: archiving, its place in the list (sort timestamp),
 * reading it and deleting it. Each writes the chat's row (both layouts) and the in-memory ChatInfo; observers hear
 * of archiving and deleting on the calling thread, and the chats widget redraws.
 */
public final class ChatListEditor extends ObserverList<Runnable> {
    /**
     * Volatile for the double-checked locking in getInstance, so another thread never sees a
     * half-built editor.
     */
    private static volatile ChatListEditor instance;
    private final ChatStore chatStore;
    private final ContactStore contactStore;
    private final ChatListWriter writer;
    private final DatabaseHelper databaseHelper;
    private final JidStore jidStore;

    private ChatListEditor(ChatStore chatStore, ContactStore contactStore, ChatListWriter writer, DatabaseHelper databaseHelper, JidStore jidStore) {
        this.chatStore = chatStore;
        this.contactStore = contactStore;
        this.writer = writer;
        this.databaseHelper = databaseHelper;
        this.jidStore = jidStore;
    }

    /**
     * The first call builds the editor from the other singletons under the class lock. After that,
     * the outer null check skips the lock entirely.
     */
    public static ChatListEditor getInstance() {
        if (instance == null) {
            synchronized (ChatListEditor.class) {
                if (instance == null) {
                    instance = new ChatListEditor(ChatStore.getInstance(), ContactStore.getInstance(), ChatListWriter.getInstance(),
                            DatabaseLocks.getInstance().databaseHelper, JidStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** The contact entry of the chat (name, photo ids). */
    public ChatEntry2 getChatEntry(Jid jid) {
        return contactStore.getContact(jid);
    }

    public void setArchived(Jid jid, boolean archived) {
        ChatInfo chat = chatStore.get(jid);
        // An unknown jid is only logged. Nothing is written and observers are not told.
        if (chat == null) {
            Log.w("chatlist/archive/no-chat " + jid);
            return;
        }
        chat.archived = archived;
        // Only one column changes, and write sends these same values to both tables.
        ContentValues values = new ContentValues(1);
        values.put("archived", archived);
        write(jid, values);
        Log.i("chatlist/archive " + jid + " " + archived);
        notifyObservers();
    }

    public void setSortTimestamp(Jid jid, long timestamp) {
        ChatInfo chat = chatStore.get(jid);
        // A missing chat is ignored without a log. Even on success no observer or widget refresh
        // follows.
        if (chat == null) {
            return;
        }
        chat.sortTimestamp = timestamp;
        ContentValues values = new ContentValues(1);
        values.put("sort_timestamp", timestamp);
        write(jid, values);
    }

    /**
     * The user has read the chat: nothing in it is unseen, and each received message read since
     * the last read receipts gets one, when the user sends read receipts.
     */
    public void markRead(Jid jid) {
        ChatInfo chat = chatStore.get(jid);
        if (chat == null) {
            return;
        }
        // Locking the ChatInfo keeps the pointer and unseen changes, and both writes, together
        // against other code that locks the same chat.
        synchronized (chat) {
            // The read pointer never moves back. For example, lastReadRowId 120 with
            // lastMessageTableId 100 stays 120.
            chat.lastReadRowId = Math.max(chat.lastReadRowId, chat.lastMessageTableId);
            chat.updateUnseen(false, false, new ContentValues(), 0L);
            // This first write persists the read state before any receipt work. If the query below
            // throws, the chat is still stored as read.
            writer.updateChat(chat);
            if (ReadReceiptsHelper.getInstance().shouldSendReadReceipts(jid)) {
                // The query is not narrowed to this chat, so its rows are filtered by raw jid
                // below. The cursor is closed by try-with-resources.
                try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(MessageQueries.messagesPendingReadReceiptQuery, null)) {
                    while (cursor.moveToNext()) {
                        if (jid.raw.equals(cursor.getString(cursor.getColumnIndexOrThrow("messages_key_remote_jid")))) {
                            MessageAcker.getInstance().ackRead(MessageStore.getInstance().getMessageFromCursor(cursor, jid));
                        }
                    }
                }
            }
            // This runs even when receipts are off, so the receipt pointer always ends level with
            // the read pointer. The second write stores it.
            chat.lastReadReceiptSentRowId = chat.lastReadRowId;
            writer.updateChat(chat);
        }
        Log.i("chatlist/read " + jid + " row=" + chat.lastReadRowId);
        notifyObservers();
    }

    /**
     * Takes the chat off the list and removes its messages in the background (starred ones only
     * when deleteStarred).
     */
    public void deleteChat(Jid jid, boolean deleteStarred) {
        // There is no existence check, so the rows are deleted and observers notified even for a
        // jid that has no chat.
        Log.i("chatlist/delete " + jid + " starred=" + deleteStarred);
        // The chat leaves memory before its rows go, so readers of ChatStore stop seeing it first.
        chatStore.remove(jid);
        if (writer.isNewSchemaReady()) {
            // The chat table is keyed by the JidStore row id, not the raw jid string.
            databaseHelper.getWritableDatabase().delete("chat", "jid_row_id=?", new String[]{String.valueOf(jidStore.getRowId(jid))});
        }
        databaseHelper.getWritableDatabase().delete("chat_list", "key_remote_jid=?", new String[]{jid.raw});
        MessageStore.getInstance().deleteMessagesService(jid, null, deleteStarred, true);
        // The message store's observers hear of the removal before this editor's own observers do.
        MessageStoreObservers.INSTANCE.notifyChatRemoved(jid);
        notifyObservers();
    }

    /**
     * Observers run one after another on the caller's thread, and the widget refresh comes after
     * all of them.
     */
    private void notifyObservers() {
        for (Runnable observer : observers) {
            observer.run();
        }
        com.NorviLin.appwidget.WidgetProvider.refresh(com.NorviLin.core.AppComponent.instance.context);
    }

    /**
     * Both calls are plain updates, so a chat with no row in a table gets nothing there. Unlike
     * ChatListWriter.updateChat, the two updates share no transaction.
     */
    private void write(Jid jid, ContentValues values) {
        if (writer.isNewSchemaReady()) {
            writer.updateNewValues(values, jid);
        }
        writer.updateLegacyValues(values, jid);
    }
}
