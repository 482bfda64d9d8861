/*
 * Persists chat rows in whichever layouts the database has. chat_list, keyed by the raw jid
 * string, is always written; the chat table, keyed by the JidStore row id, is written only when
 * hasTable finds it. Callers push a few columns through the update*Values methods, or a whole
 * ChatInfo through updateChat, which upserts both rows in one transaction. Whether the chat table
 * exists is checked once and then cached.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;

/**
 * Writes chat rows: chat_list (keyed by the raw jid) and, where the database has it, the
 * jid-keyed chat table.
 */
public final class ChatListWriter {
    private static volatile ChatListWriter instance;
    private final DatabaseHelper databaseHelper;
    private final JidStore jidStore;
    /**
     * Null means the table has not been checked yet. Once set, this instance never checks again.
     */
    private Boolean newSchemaReady;

    private ChatListWriter(DatabaseHelper databaseHelper, JidStore jidStore) {
        this.databaseHelper = databaseHelper;
        this.jidStore = jidStore;
    }

    public static ChatListWriter getInstance() {
        if (instance == null) {
            synchronized (ChatListWriter.class) {
                if (instance == null) {
                    instance = new ChatListWriter(DatabaseLocks.getInstance().databaseHelper, JidStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** True when the database has the chat table. */
    final synchronized boolean isNewSchemaReady() {
        if (this.newSchemaReady == null) {
            this.newSchemaReady = this.databaseHelper.hasTable("chat");
        }
        return this.newSchemaReady;
    }

    final int updateLegacyValues(ContentValues values, Jid jid) {
        // Returns the number of rows changed, which is 0 when the jid has no chat_list row.
        return this.databaseHelper.getWritableDatabase().update("chat_list", values, "key_remote_jid=?", new String[]{jid.raw});
    }

    final int updateNewValues(ContentValues values, Jid jid) {
        return this.databaseHelper.getWritableDatabase().update("chat", values, "jid_row_id=?", new String[]{String.valueOf(this.jidStore.getRowId(jid))});
    }

    /** Updates the chat's chat_list row, inserting it when there is none. */
    final boolean updateLegacyChat(ChatInfo chat, ContentValues values) {
        // For a new chat the update changes 0 rows, so the values plus key_remote_jid are
        // inserted. The result is false only when insert returns -1.
        if (updateLegacyValues(values, chat.jid) > 0) {
            return true;
        }
        // Copied so that the key column is not added to the caller's values.
        ContentValues row = new ContentValues(values);
        row.put("key_remote_jid", chat.jid.raw);
        return this.databaseHelper.getWritableDatabase().insert("chat_list", row) != -1L;
    }

    final boolean updateNewChat(ChatInfo chat, ContentValues values) {
        // Same update-then-insert shape as updateLegacyChat, keyed by the jid's row id instead.
        if (updateNewValues(values, chat.jid) > 0) {
            return true;
        }
        ContentValues row = new ContentValues(values);
        row.put("jid_row_id", this.jidStore.getRowId(chat.jid));
        return this.databaseHelper.getWritableDatabase().insert("chat", row) != -1L;
    }

    /** Writes the whole chat to both layouts; the legacy row only after the new one succeeded. */
    final boolean updateChat(ChatInfo chat) {
        if (!isNewSchemaReady()) {
            // In the old layout only the legacy row is written, without a transaction.
            return updateLegacyChat(chat, chat.getLegacyValues(null));
        }
        Database database = this.databaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // The && skips the legacy write when the new row fails. Either failure leaves the
            // transaction unmarked, so both writes roll back: a true new-row update followed by a
            // false legacy insert is undone.
            boolean updated = updateNewChat(chat, chat.getNewValues(null)) && updateLegacyChat(chat, chat.getLegacyValues(null));
            if (updated) {
                database.setTransactionSuccessful();
            }
            return updated;
        } finally {
            // endTransaction runs in finally, so it happens even when a write throws, and without
            // the success mark it rolls back.
            database.endTransaction();
        }
    }
}
