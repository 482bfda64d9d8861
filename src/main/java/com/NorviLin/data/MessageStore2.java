/*
 * Reads from the messages table the own messages whose status is still below 4, oldest row first,
 * and turns each cursor row into a Message2 through MessageLoader. It queries the readable
 * database directly and builds a new list on every call.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.List;

/** The own messages that have not reached the server yet (status below 4), to be sent again. */
public final class MessageStore2 {
    private static volatile MessageStore2 instance;
    public final MessageStore3 holder;
    private final DatabaseLocks locks;
    private final MessageLoader loader;

    private MessageStore2(MessageStore3 holder, DatabaseLocks locks, MessageLoader loader) {
        this.holder = holder;
        this.locks = locks;
        this.loader = loader;
    }

    public static MessageStore2 getInstance() {
        if (instance == null) {
            synchronized (MessageStore2.class) {
                if (instance == null) {
                    instance = new MessageStore2(MessageStore3.getInstance(), DatabaseLocks.getInstance(), MessageLoader.getInstance());
                }
            }
        }
        return instance;
    }

    public final List<Message2> getMessages() {
        List<Message2> pending = new ArrayList<>();
        // key_remote_jid is selected besides MESSAGE_COLUMNS so the loader gets the chat jid as
        // its own argument; ORDER BY _id keeps insertion order, and try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = locks.databaseHelper.getReadableDatabase().rawQuery("SELECT " + MessageQueries.MESSAGE_COLUMNS
                + ", key_remote_jid FROM messages WHERE key_from_me=1 AND status<4 ORDER BY _id", null)) {
            int jid = cursor.getColumnIndexOrThrow("key_remote_jid");
            while (cursor.moveToNext()) {
                Message2 message = loader.readFromCursor(cursor, cursor.getString(jid), true);
                // Rows the loader returns null for are skipped rather than failing the whole list.
                if (message != null) {
                    pending.add(message);
                }
            }
        }
        return pending;
    }
}
