/*
 * Reads status updates back out of msgstore.db's messages table. One query selects the
 * status@broadcast rows of a sender, or all of the user's own, and MessageStore turns each row
 * into a Message2. The instance is a lazily built singleton that shares the app's DatabaseHelper
 * and MessageStore, and queries run on the caller's thread.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.List;

/** A contact's status updates as stored in messages (status@broadcast rows), for status playback. */
public final class ContactSettings {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully constructed object once
     * another thread has published it.
     */
    private static volatile ContactSettings instance;
    private final DatabaseHelper databaseHelper;
    private final MessageStore messageStore;

    private ContactSettings(DatabaseHelper databaseHelper, MessageStore messageStore) {
        this.databaseHelper = databaseHelper;
        this.messageStore = messageStore;
    }

    public static ContactSettings getInstance() {
        if (instance == null) {
            synchronized (ContactSettings.class) {
                if (instance == null) {
                    instance = new ContactSettings(DatabaseLocks.getInstance().databaseHelper, MessageStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** The sender's statuses (the user's own for the own jid), oldest first; types 11 and 15 are not shown as statuses. */
    public List<Message2> getStatusMessages(Jid jid) {
        List<Message2> messages = new ArrayList<>();
        // Own statuses are matched by key_from_me alone. Other senders are matched by
        // remote_resource, bound as the single ? parameter, which is why the own query passes null
        // arguments.
        String where = jid.isMe() ? "key_from_me=1" : "key_from_me=0 AND remote_resource=?";
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT " + MessageQueries.MESSAGE_COLUMNS
                + " FROM messages WHERE key_remote_jid='status@broadcast' AND media_wa_type NOT IN (11,15) AND " + where + " ORDER BY _id ASC",
                jid.isMe() ? null : new String[]{jid.raw})) {
            while (cursor.moveToNext()) {
                // A row that MessageStore cannot turn into a message comes back null and is
                // dropped, so the list can be shorter than the cursor's row count.
                Message2 message = this.messageStore.readMessageByRawJid(cursor, "status@broadcast");
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
