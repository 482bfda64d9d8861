/*
 * Builds and runs the query for a chat's link rows. It joins messages_links to messages and
 * filters out rows hidden by the chat's latest deleted-chat job. The query runs on MessageStore's
 * readable database while holding MessageStore's read lock.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;

/** The chat's messages that hold links, one row per link (messages_links), newest first. */
public final class LinksMessageStore {
    private static volatile LinksMessageStore instance;
    private final MessageStore messageStore;

    private LinksMessageStore(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public static LinksMessageStore getInstance() {
        if (instance == null) {
            synchronized (LinksMessageStore.class) {
                if (instance == null) {
                    instance = new LinksMessageStore(MessageStore.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The rows: MessageQueries.MESSAGE_COLUMNS then link_index; with a filter only messages whose
     * text or caption contains it. Rows a deleted-chat job hides are left out.
     */
    public Cursor getLinksCursor(Jid jid, String filter, android.support.v4.os.CancellationSignal cancellationSignal) {
        // Prefixes every column with its table so the join has no ambiguous names: "a, b" becomes
        // "messages.a,messages.b". This relies on MESSAGE_COLUMNS separating its columns with a
        // comma and whitespace.
        String columns = "messages." + MessageQueries.MESSAGE_COLUMNS.replaceAll(",\\s+", ",messages.");
        // Only the newest job per chat counts. A row is kept when there is no job, when it is
        // newer than the job's cut-off, when it is starred and newer than the starred cut-off, or
        // when the job lists categories and the row's media type is not among them as a quoted
        // value.
        String sql = "SELECT " + columns + ", messages_links.link_index FROM messages_links JOIN messages ON messages._id=messages_links.message_row_id"
                + " LEFT JOIN deleted_chat_jobs j ON j._id=(SELECT MAX(_id) FROM deleted_chat_jobs WHERE key_remote_jid=messages.key_remote_jid)"
                + " WHERE messages_links.key_remote_jid=? AND (j._id IS NULL OR messages._id>j.deleted_message_id OR (messages._id>j.deleted_starred_message_id AND messages.starred=1)"
                + " OR (j.deleted_message_categories IS NOT NULL AND j.deleted_message_categories NOT LIKE '%\"'||messages.media_wa_type||'\"%'))";
        String[] args;
        if (filter == null || filter.isEmpty()) {
            args = new String[]{jid.raw};
        } else {
            sql += " AND (messages.data LIKE ? OR messages.media_caption LIKE ?)";
            // The filter is matched as a substring, and any % or _ in it acts as a LIKE wildcard.
            String like = "%" + filter + "%";
            args = new String[]{jid.raw, like, like};
        }
        // Messages come newest first, and the links of one message keep their link_index order.
        sql += " ORDER BY messages._id DESC, messages_links.link_index ASC";
        // The lock is released as soon as rawQuery returns; reading the returned cursor happens
        // outside it.
        this.messageStore.readLock.lock();
        try {
            return this.messageStore.databaseHelper.getReadableDatabase().rawQuery(sql, args, cancellationSignal == null ? null : (android.os.CancellationSignal) cancellationSignal.getCancellationSignalObject());
        } finally {
            this.messageStore.readLock.unlock();
        }
    }
}
