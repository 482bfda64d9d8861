/*
 * Keeps one blob per message in media_streaming_sidecar, addressed by the message key's three
 * parts: chat jid, from-me flag and key id. save writes the blob, or deletes it when given null,
 * and load reads it back. Both use the database helper that getInstance takes once from
 * DatabaseLocks.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.NorviLin.protocol.Message2.MessageKey;

/**
 * Streaming sidecars of videos (the data that lets a video play while it downloads), in
 * media_streaming_sidecar keyed by message key.
 */
public final class SidecarStore {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * store.
     */
    private static volatile SidecarStore instance;
    private final DatabaseHelper databaseHelper;

    private SidecarStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static SidecarStore getInstance() {
        if (instance == null) {
            synchronized (SidecarStore.class) {
                if (instance == null) {
                    instance = new SidecarStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    /** Stores the sidecar, or removes it when data is null. */
    final void save(byte[] data, MessageKey key) {
        // These three values are the delete's bind arguments, and args[0] is also the inserted
        // jid. Their order matches the placeholders key_remote_jid, key_from_me, key_id.
        String[] args = {key.jid.raw, key.fromMe ? "1" : "0", key.id};
        if (data == null) {
            this.databaseHelper.getWritableDatabase().delete("media_streaming_sidecar", "key_remote_jid=? AND key_from_me=? AND key_id=?", args);
            return;
        }
        ContentValues values = new ContentValues(5);
        values.put("sidecar", data);
        values.put("timestamp", System.currentTimeMillis());
        values.put("key_remote_jid", args[0]);
        values.put("key_from_me", key.fromMe ? 1 : 0);
        values.put("key_id", key.id);
        // Goes to the raw SQLiteDatabase because the Database wrapper has no insertWithOnConflict.
        // With CONFLICT_REPLACE, a row that clashes with a unique constraint of the table is
        // deleted and the new one inserted, which also refreshes its timestamp.
        this.databaseHelper.getWritableDatabase().sqlite.insertWithOnConflict("media_streaming_sidecar", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final byte[] load(MessageKey key) {
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT sidecar FROM media_streaming_sidecar WHERE key_remote_jid=? AND key_from_me=? AND key_id=?",
                new String[]{key.jid.raw, key.fromMe ? "1" : "0", key.id})) {
            // Null when no row matches the key; otherwise the blob of the first matching row.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}
