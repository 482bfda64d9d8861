/*
 * Builds the SQL text used to read the messages, chat_view, call_logs and status_list tables, and
 * runs paged reads of one chat's messages. Most queries append a visibility test against the
 * newest deleted_chat_jobs row for the chat, so rows hidden by a chat deletion drop out.
 * getNewerMessages and getOlderMessages first resolve the anchor key through messageCache, then
 * call query, which takes the shared DatabaseLocks read lock and builds each Message2 through
 * MessageLoader. getMediaInfo counts rows for each entry of MEDIA_FILTERS under the same lock.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * SQL query strings for the message store.
 */
public abstract class MessageQueries {
    /**
     * The class is abstract, so the shared instance is an empty anonymous subclass.
     */
    public static final MessageQueries INSTANCE = new MessageQueries() {
    };
    public final ChatMessageIndex chatIndex = ChatMessageIndex.getInstance();
    /** Messages by key, through the current MessageLoader (its cache first). */
    public final MessageLookup messageCache = new MessageLookup();

    /** The web client's media filters ("all_media", "document", "url") as SQL conditions. */
    private static final String[][] MEDIA_FILTERS = {
            {"all_media", "media_wa_type IN (1,2,3,9,13)"},
            {"document", "media_wa_type=9"},
            {"url", "media_wa_type=0 AND media_url IS NOT NULL"}};

    /**
     * Placed into statusReadReceiptMessagesQuery as a quoted literal, so that query binds no jid.
     */
    private static final String STATUS_BROADCAST_JID = "status@broadcast";

    /**
     * Every message query here uses this order, with _id as the 34th and last column.
     * qualifyColumns splits on a comma followed by whitespace, so the ", " separators must stay.
     */
    static final String MESSAGE_COLUMNS = "key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id";

    /**
     * Used unqualified in chatViewQuery; only chat_view has these names there, while the joined
     * deletion columns are aliased with a fix_ prefix.
     */
    private static final String CHAT_VIEW_COLUMNS = "raw_string_jid, display_message_row_id, last_read_message_row_id, last_read_receipt_sent_message_row_id, archived, sort_timestamp, mod_tag, gen, spam_detection, plaintext_disabled, vcard_ui_dismissed, change_number_notified_message_row_id, subject, last_message_row_id, unseen_message_count, unseen_missed_calls_count, unseen_row_count, unseen_earliest_message_received_time, last_important_message_row_id, show_group_description";

    /**
     * A row passes when needs_push is anything but 2, and every row of a chat whose jid ends in
     * "broadcast" passes whatever its needs_push.
     */
    static final String needsPushFilter =
            "(needs_push!=" + Integer.toString(2) + " OR key_remote_jid LIKE '%broadcast')";

    /**
     * Keeps only the message whose _id equals the chat's display_message_row_id for the jid bound
     * to the single "?".
     */
    static final String messagesForChatQuery =
            "SELECT " + qualifyColumns("messages", MESSAGE_COLUMNS)
            + " FROM messages,chat_view WHERE messages.key_remote_jid=chat_view.raw_string_jid"
            + " AND display_message_row_id=messages._id AND chat_view.raw_string_jid=?";

    /**
     * Binds five parameters, the jid each time: once for chat_view, then four times for the
     * deletion subqueries. With no deletion job, both cutoffs default to 1, so every row above _id
     * 1 shows. With deleted_message_id 100, _id 120 shows. _id 90 shows only if it is starred and
     * above deleted_starred_message_id, or if its type is absent from the categories text; for
     * example, type 2 is absent from ["9","3"]. IFNULL turns a NULL test into 0, which hides the
     * row.
     */
    static final String visibleMessagesForChatQuery =
            messagesForChatQuery
            + " AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)";

    /**
     * Binds six values: jid, a lower _id bound, then the jid four more times for the visibility
     * block. It lists sent rows, plus received rows with media_wa_type 2 and origin 1.
     */
    static final String outgoingReceiptsQuery =
            "SELECT key_id, key_from_me, receipt_server_timestamp, receipt_device_timestamp, read_device_timestamp, played_device_timestamp, status FROM messages WHERE key_remote_jid=?"
            + " AND (key_from_me=1 OR (media_wa_type=" + Integer.toString(2) + " AND origin=" + Integer.toString(1) + ")) AND _id>?  "
            + visibleRowsParameterBlock(true);

    /**
     * The inner query finds the newest incoming type-5 row after the bound timestamp for each
     * remote_resource in the bound chat. The join then brings back the full row, newest first.
     * Rows with a NULL remote_resource fail the join's equality test and drop out.
     */
    static final String latestMessagePerResourceQuery =
            "SELECT " + qualifyColumns("c", MESSAGE_COLUMNS)
            + " FROM messages c INNER JOIN ( SELECT remote_resource,max(_id) AS maxid FROM messages"
            + " WHERE key_remote_jid=? AND key_from_me=0 AND timestamp>? AND media_wa_type=5"
            + " GROUP BY remote_resource ) b ON c.remote_resource=b.remote_resource AND c._id=b.maxid ORDER BY _id DESC";

    /**
     * "LIMIT ?,?" binds the row offset first, then the row count.
     */
    static final String callLogMessagesQuery =
            "SELECT " + qualifyColumns("m", MESSAGE_COLUMNS)
            + ", m.key_remote_jid, transaction_id FROM call_logs cl INNER JOIN messages m"
            + " ON cl.message_row_id=m._id WHERE media_wa_type=8 ORDER BY cl._id DESC LIMIT ?,?";

    /**
     * Binds only the call-log timestamp lower bound, which is inclusive. The result is received
     * type-8 rows with call_result 2, newest call log first, capped at 100.
     */
    static final String missedCallLogMessagesQuery =
            "SELECT " + qualifyColumns("m", MESSAGE_COLUMNS)
            + ", m.key_remote_jid, transaction_id FROM call_logs cl INNER JOIN messages m"
            + " ON cl.message_row_id=m._id WHERE key_from_me=0 AND media_wa_type=8 AND call_result="
            + Integer.toString(2)
            + " AND cl.timestamp>=? ORDER BY cl._id DESC LIMIT 100";

    /**
     * Binds status and a timestamp lower bound. The deletion subqueries read each row's own
     * key_remote_jid, so no jid is bound. There is no DISTINCT, so a chat appears once per
     * matching row.
     */
    static final String pendingStatusJidsQuery =
            "SELECT key_remote_jid FROM messages WHERE key_from_me=1 AND status=? AND timestamp>? AND "
            + needsPushFilter
            + " AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0) ORDER BY timestamp ASC";

    /**
     * key_remote_jid is added after the 34 shared columns, at index 34. Binds a status that rows
     * must be strictly below and an exclusive lower _id bound, across all chats.
     */
    static final String outgoingMessagesBelowStatusQuery =
            "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE key_from_me=1 AND status<? AND _id>? AND "
            + needsPushFilter
            + " AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0) ORDER BY _id ASC";

    /**
     * Binds eight values: jid, status ceiling, exclusive lower and upper timestamps, then the jid
     * four times for the deletion subqueries.
     */
    static final String outgoingMessagesInTimeRangeQuery =
            "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE key_from_me=1 AND key_remote_jid=? AND status<? AND timestamp>? AND timestamp<? AND "
            + needsPushFilter
            + " AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0) ORDER BY timestamp ASC";

    /**
     * Picks received rows already read but not yet covered by a sent read receipt. With
     * last_read_message_row_id 50 and last_read_receipt_sent_message_row_id 40, rows 41 through 50
     * match. A receipt marker of 0 matches nothing. Binds nothing.
     */
    static final String messagesPendingReadReceiptQuery =
            "SELECT " + qualifyColumns("messages", MESSAGE_COLUMNS)
            + ", messages.key_remote_jid AS messages_key_remote_jid FROM messages,chat_view WHERE messages.key_remote_jid=chat_view.raw_string_jid"
            + " AND messages.key_from_me=0 AND chat_view.last_read_message_row_id>=messages._id"
            + " AND chat_view.last_read_receipt_sent_message_row_id<messages._id AND chat_view.last_read_receipt_sent_message_row_id>0"
            + " AND messages.media_wa_type!=8 AND messages.media_wa_type!=10 AND messages.media_wa_type != 15 "
            + visibleRowsParameterBlock(false)
            + " ORDER BY messages._id DESC LIMIT 4096";

    /**
     * Same window as the chat version, but the markers come from the status_list row of each
     * message's sender (remote_resource). Only type 15 is excluded.
     */
    static final String statusReadReceiptMessagesQuery =
            "SELECT " + qualifyColumns("messages", MESSAGE_COLUMNS)
            + ", messages.key_remote_jid AS messages_key_remote_jid FROM messages,status_list WHERE messages.key_remote_jid='"
            + STATUS_BROADCAST_JID + "' AND messages.remote_resource=status_list.key_remote_jid AND messages.key_from_me=0"
            + " AND status_list.last_read_message_table_id>=messages._id AND status_list.last_read_receipt_sent_message_table_id<messages._id"
            + " AND status_list.last_read_receipt_sent_message_table_id>0 AND messages.media_wa_type != 15 "
            + visibleRowsParameterBlock(false)
            + " ORDER BY messages._id DESC LIMIT 4096";

    /**
     * The subquery keeps only the highest _id deletion job per jid, which is the same row the
     * filters pick with ORDER BY _id DESC LIMIT 1. The LEFT JOIN keeps chats with no job; their
     * fix_ columns come back NULL.
     */
    static final String chatViewQuery =
            "SELECT " + CHAT_VIEW_COLUMNS + ", "
            + qualifyColumns("deleted_columns", "deleted_message_id AS fix_deleted_message_id, deleted_starred_message_id AS fix_deleted_starred_message_id, deleted_message_categories AS fix_deleted_message_categories")
            + " FROM chat_view LEFT JOIN (SELECT key_remote_jid, deleted_message_id, deleted_starred_message_id, deleted_message_categories FROM deleted_chat_jobs WHERE _id IN (SELECT MAX(_id) FROM deleted_chat_jobs GROUP BY key_remote_jid)) AS deleted_columns ON chat_view.raw_string_jid=deleted_columns.key_remote_jid";

    /** Visibility test against deleted_chat_jobs that reads each row's own jid; binds nothing. */
    static final String visibleRowFilter = visibleRowsParameterBlock(false);

    /**
     * For one-to-one chats, hides the rows the chat list never shows: call logs (type 8).
     */
    static void appendFilter(StringBuilder sql, boolean filter) {
        // Both branches end with a space, so text appended afterwards stays separated from this
        // clause.
        if (filter) {
            sql.append(" AND media_wa_type!=8 ");
        } else {
            sql.append(' ');
        }
    }

    /**
     * Binds jid, deleted_message_id, deleted_starred_message_id, the categories twice and the batch
     * reference; with keepRow also the _id of a row that stays.
     */
    static String getBatchDeleteWhere(boolean keepRow) {
        // The NOT around the visibility test selects the rows a deletion job hides, starting at
        // the batch reference. With deleted_message_id bound to 100 and a batch reference of 40, a
        // row at _id 130 never matches. A row at _id 70 matches unless the starred cutoff or the
        // categories test keeps it. Call-log rows are never selected.
        return "key_remote_jid=? AND media_wa_type!=8 AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0) AND _id>=?"
                + (keepRow ? " AND _id!=?" : "");
    }

    /**
     * ("m", "a, b,  c") becomes "m.a,m.b,m.c". A comma with no whitespace after it gets no prefix
     * on the following name.
     */
    private static String qualifyColumns(String table, String columns) {
        return table + "." + columns.replaceAll(",\\s+", "," + table + ".");
    }

    // Builds the deleted-chat-jobs cutoff filter; the chat jid is either bound
    // as a "?" parameter or taken from the messages row itself.
    private static String visibleRowsParameterBlock(boolean hasReceiptDeletedCategoriesCheck) {
        // The true branch adds two "?" placeholders and the shared part adds two more, so four jid
        // values are bound. The false branch binds none.
        String deletedCategoriesCheck = hasReceiptDeletedCategoriesCheck
                ? "((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')"
                : "((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')";
        String keyRemote = hasReceiptDeletedCategoriesCheck ? "?" : "messages.key_remote_jid";
        // A missing job row makes each cutoff 1, so only the first row id is hidden by the
        // cutoffs. The block starts with "AND", so callers place it straight after another
        // condition.
        return "AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid="
                + keyRemote + " ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid="
                + keyRemote + " ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR "
                + deletedCategoriesCheck + "), 0)";
    }

    /**
     * Holds no state. Each get looks up MessageLoader.getInstance() at call time.
     */
    public static final class MessageLookup {
        public Message2 get(MessageKey key) {
            return MessageLoader.getInstance().get(key);
        }
    }

    /** Up to limit (null: all) messages of the chat after the key's, oldest first; null when the key has no row. */
    public final List<Message2> getNewerMessages(Jid jid, MessageKey key, Integer limit, String mediaType) {
        // The anchor supplies only the row id boundary. A key without a stored message returns
        // null rather than an empty list.
        Message2 anchor = messageCache.get(key);
        if (anchor == null) {
            return null;
        }
        // The chat comes from the jid argument, not from the key. With limit 20 and "document",
        // the WHERE clause reads "_id>? AND media_wa_type=9 AND IFNULL(...) ORDER BY _id ASC LIMIT
        // 20".
        return query(jid.raw, "_id>? " + typeCondition(mediaType) + " ORDER BY _id ASC" + (limit == null ? "" : " LIMIT " + limit.intValue()), anchor.rowId, false);
    }

    /** Up to limit messages of the chat before the key's, oldest first; null when the key has no row. */
    public final List<Message2> getOlderMessages(MessageKey key, int limit, String mediaType) {
        Message2 anchor = messageCache.get(key);
        if (anchor == null) {
            return null;
        }
        // DESC with a LIMIT takes the rows nearest below the anchor, and query then reverses them.
        // For anchor 500 and limit 3, rows 499, 497 and 496 are read and returned as 496, 497,
        // 499. SQLite treats a negative LIMIT as no limit, and LIMIT 0 gives an empty list.
        return query(key.jid.raw, "_id<? " + typeCondition(mediaType) + " ORDER BY _id DESC LIMIT " + limit, anchor.rowId, true);
    }

    /** How many messages of the chat each media filter lists, by filter name. */
    public final HashMap<String, String> getMediaInfo(String rawJid) {
        HashMap<String, String> counts = new HashMap<>();
        DatabaseLocks locks = DatabaseLocks.getInstance();
        // All three counts run under one read lock, so a writer using the write lock cannot change
        // rows between them.
        locks.readWriteLock.readLock().lock();
        try {
            for (String[] filter : MEDIA_FILTERS) {
                // visibleRowFilter binds nothing, so rawJid is the only parameter.
                try (Cursor cursor = locks.databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND "
                        + filter[1] + " " + visibleRowFilter, new String[]{rawJid})) {
                    // COUNT(*) always yields a row; the 0 fallback only covers an empty cursor.
                    // Counts are stored as strings.
                    counts.put(filter[0], String.valueOf(cursor.moveToFirst() ? cursor.getInt(0) : 0));
                }
            }
        } finally {
            locks.readWriteLock.readLock().unlock();
        }
        return counts;
    }

    /** No filter for null; an unknown filter lists nothing. */
    private static String typeCondition(String mediaType) {
        if (mediaType == null) {
            // The visibility block starts with "AND", so the clause becomes "_id>? AND
            // IFNULL(...)".
            return visibleRowFilter;
        }
        for (String[] filter : MEDIA_FILTERS) {
            if (filter[0].equals(mediaType)) {
                return "AND " + filter[1] + " " + visibleRowFilter;
            }
        }
        // A false condition yields an empty list, which callers can tell apart from the null
        // returned for a missing anchor.
        return "AND 0";
    }

    /**
     * The where text must hold exactly one "?", for rowId, after the jid. typeCondition adds no
     * placeholders.
     */
    private static List<Message2> query(String rawJid, String where, long rowId, boolean reverse) {
        List<Message2> messages = new ArrayList<>();
        DatabaseLocks locks = DatabaseLocks.getInstance();
        // The lock is taken before the try, so a failing rawQuery still reaches the unlock in
        // finally. try-with-resources closes the cursor before that finally runs.
        locks.readWriteLock.readLock().lock();
        try (Cursor cursor = locks.databaseHelper.getReadableDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE key_remote_jid=? AND " + where,
                new String[]{rawJid, String.valueOf(rowId)})) {
            while (cursor.moveToNext()) {
                // Each row is built with the chat's raw jid, because MESSAGE_COLUMNS does not
                // include key_remote_jid.
                messages.add(MessageLoader.getInstance().readFromCursor(cursor, rawJid, false));
            }
        } finally {
            locks.readWriteLock.readLock().unlock();
        }
        // Reversal happens after the lock is released, on the in-memory list only.
        if (reverse) {
            Collections.reverse(messages);
        }
        return messages;
    }
}
