/*
 * Stores, reads and deletes thumbnail blobs in message_thumbnails by the three key columns,
 * through the database helper from DatabaseLocks. Deletion works at three scopes: one message by
 * its full key, a whole chat by jid, or chosen key ids within a chat.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;

import java.util.Collection;

/**
 * Message thumbnails too large for the messages row, in message_thumbnails keyed by message key.
 */
public final class ThumbnailStore {
    private static volatile ThumbnailStore instance;
    private final DatabaseHelper databaseHelper;

    private ThumbnailStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static ThumbnailStore getInstance() {
        if (instance == null) {
            synchronized (ThumbnailStore.class) {
                if (instance == null) {
                    instance = new ThumbnailStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    private static String[] keyArgs(MessageKey key) {
        // The order matches the placeholders key_remote_jid, key_from_me, key_id used by load and
        // deleteForMessage.
        return new String[]{key.jid.raw, key.fromMe ? "1" : "0", key.id};
    }

    final void save(byte[] thumbnail, MessageKey key) {
        ContentValues values = new ContentValues(5);
        values.put("thumbnail", thumbnail);
        values.put("timestamp", System.currentTimeMillis());
        values.put("key_remote_jid", key.jid.raw);
        values.put("key_from_me", key.fromMe ? 1 : 0);
        values.put("key_id", key.id);
        // Uses the raw SQLiteDatabase because the Database wrapper has no insertWithOnConflict.
        // When a unique constraint clashes, the old row is replaced together with its timestamp.
        this.databaseHelper.getWritableDatabase().sqlite.insertWithOnConflict("message_thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final byte[] load(MessageKey key) {
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT thumbnail FROM message_thumbnails WHERE key_remote_jid=? AND key_from_me=? AND key_id=?", keyArgs(key))) {
            // Null when no row matches the key.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    final void deleteForMessage(Message2 message) {
        this.databaseHelper.getWritableDatabase().delete("message_thumbnails", "key_remote_jid=? AND key_from_me=? AND key_id=?", keyArgs(message.key));
    }

    final void deleteForChat(Jid jid) {
        this.databaseHelper.getWritableDatabase().delete("message_thumbnails", "key_remote_jid=?", new String[]{jid.raw});
    }

    /** Deletes the thumbnails of the chat's messages with the given key ids. */
    final void deleteForRows(Jid jid, Collection<String> keyIds) {
        // Runs one delete per key id with no transaction around them. key_from_me is not matched,
        // so rows of both directions with that id are removed, and an empty collection deletes
        // nothing.
        for (String keyId : keyIds) {
            this.databaseHelper.getWritableDatabase().delete("message_thumbnails", "key_remote_jid=? AND key_id=?", new String[]{jid.raw, keyId});
        }
    }
}
