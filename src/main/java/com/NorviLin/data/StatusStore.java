/*
 * Caches the status_list table in a concurrent map keyed by raw jid, which ensureLoaded fills
 * once. Every reader calls ensureLoaded first, so the first access loads all rows. markSeen moves
 * a sender's read pointer, recounts the unseen statuses from the messages table and writes those
 * three values back to status_list. Expiry is a fixed 24-hour window on each entry's timestamp,
 * shared by isExpired, getNextExpiryDelay and ViewRecord.load.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.protocol.Message2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The status list: per sender, their status updates of the last 24 hours (status_list), keyed
 * by raw jid; the user's own entry has the empty jid.
 */
public final class StatusStore {
    /**
     * 24 hours in milliseconds.
     */
    static final long STATUS_LIFETIME_MS = 86400000L;
    private static volatile StatusStore instance;
    final Clock clock;
    final JidFactory jidFactory;
    final AbTestConfig preferences;
    final DatabaseHelper databaseHelper;
    /**
     * A concurrent map, so lookups and the removals in ViewRecord.load work without the store's
     * lock.
     */
    final Map<String, StatusInfo> statuses = new ConcurrentHashMap<>();
    /**
     * Guarded by the synchronized ensureLoaded; once it is set, the table is never read again.
     */
    private boolean loaded;

    private StatusStore(Clock clock, JidFactory jidFactory, AbTestConfig preferences, DatabaseHelper databaseHelper) {
        this.clock = clock;
        this.jidFactory = jidFactory;
        this.preferences = preferences;
        this.databaseHelper = databaseHelper;
    }

    public static StatusStore getInstance() {
        if (instance == null) {
            synchronized (StatusStore.class) {
                if (instance == null) {
                    instance = new StatusStore(Clock.getInstance(), JidFactory.getInstance(), AbTestConfig.getInstance(), DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    final synchronized void ensureLoaded() {
        if (this.loaded) {
            return;
        }
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT key_remote_jid, message_table_id, last_read_message_table_id, last_read_receipt_sent_message_table_id, first_unread_message_table_id, autodownload_limit_message_table_id, timestamp, unseen_count, total_count FROM status_list", null)) {
            while (cursor.moveToNext()) {
                // The row-based constructor leaves every counter at its default, so each column is
                // copied in below.
                StatusInfo status = new StatusInfo(this.clock, this.jidFactory, cursor.getString(0));
                status.rowId = cursor.getLong(1);
                status.lastReadRowId = cursor.getLong(2);
                status.lastReadReceiptSentRowId = cursor.getLong(3);
                status.firstUnreadRowId = cursor.getLong(4);
                status.autodownloadLimitRowId = cursor.getLong(5);
                status.timestamp = cursor.getLong(6);
                status.unseenCount = cursor.getInt(7);
                status.totalCount = cursor.getInt(8);
                this.statuses.put(status.rawJid, status);
            }
        }
        this.loaded = true;
    }

    public final StatusInfo getStatus(Jid jid) {
        if (jid == null) {
            return null;
        }
        ensureLoaded();
        return this.statuses.get(jid.raw);
    }

    final StatusInfo getMyStatus() {
        return getStatus(JidFactory.EMPTY_RESOURCE_JID);
    }

    /** A status older than a day is no longer shown, so it is not stored. */
    final boolean isExpired(Message2 message) {
        // The comparison is strict. With now at 100,000,000, a timestamp of 13,600,000 is exactly
        // one day old and is kept, while 13,599,999 is expired.
        return message.timestamp < this.clock.currentTimeMillis() - STATUS_LIFETIME_MS;
    }

    final void remove(Jid jid) {
        if (jid != null) {
            ensureLoaded();
            this.statuses.remove(jid.raw);
        }
    }

    /** Drops the jid's entry and its status_list row. */
    final void clear(Jid jid) {
        remove(jid);
        this.databaseHelper.getWritableDatabase().delete("status_list", "key_remote_jid=?", new String[]{jid.raw});
    }

    /**
     * Counts the sender's statuses up to this one as seen: the read pointer moves to it, and the
     * unseen count and first unread row to the sender's newer statuses, in memory and in status_list.
     */
    public final synchronized void markSeen(Message2 message) {
        ensureLoaded();
        // Own statuses and messages without a sender have no entry to update.
        StatusInfo status = message.key.fromMe || message.remoteResource == null ? null : this.statuses.get(message.remoteResource);
        // The read pointer never moves backwards, so reporting the same or an older status does
        // nothing.
        if (status == null || message.rowId <= status.lastReadRowId) {
            return;
        }
        Database database = this.databaseHelper.getWritableDatabase();
        status.lastReadRowId = message.rowId;
        // Counts the sender's status messages newer than this one, in row order, leaving out media
        // types 11 and 15. The first of them becomes the first unread row.
        try (Cursor cursor = database.rawQuery("SELECT _id FROM messages WHERE key_remote_jid='status@broadcast' AND remote_resource=? AND _id>? AND media_wa_type NOT IN (11,15) ORDER BY _id",
                new String[]{status.rawJid, Long.toString(message.rowId)})) {
            status.unseenCount = cursor.getCount();
            // When no newer status remains, the first unread row goes back to 1, the value an
            // entry of own statuses starts with.
            status.firstUnreadRowId = cursor.moveToFirst() ? cursor.getLong(0) : 1L;
        }
        ContentValues values = new ContentValues(3);
        values.put("last_read_message_table_id", status.lastReadRowId);
        values.put("unseen_count", status.unseenCount);
        values.put("first_unread_message_table_id", status.firstUnreadRowId);
        // Only the three changed columns are written; lastReadReceiptSentRowId is left as it was.
        database.update("status_list", values, "key_remote_jid=?", new String[]{status.rawJid});
    }

    /** Milliseconds until the next entry expires: 0 when one already has, -1 when there is none. */
    public final long getNextExpiryDelay() {
        ensureLoaded();
        long now = this.clock.currentTimeMillis();
        long next = -1L;
        for (StatusInfo status : this.statuses.values()) {
            // Clamped at 0 so that an overdue entry reports 0. An entry 20 hours old gives
            // 14,400,000 ms.
            long delay = Math.max(0L, status.timestamp + STATUS_LIFETIME_MS - now);
            // A negative next means no entry has been seen yet, so the first entry always sets it.
            // An empty map returns -1.
            if (next < 0L || delay < next) {
                next = delay;
            }
        }
        return next;
    }
}
