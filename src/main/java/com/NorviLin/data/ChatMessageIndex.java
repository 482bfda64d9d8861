/*
 * Answers paging questions with single-value SQL over the messages table. Every query is narrowed
 * to one raw jid and to MessageQueries.visibleRowFilter. Each query holds the shared DatabaseLocks
 * read lock while its cursor is open. Missing results come back as 1, the same "none" pointer
 * ChatStore uses, except countNewer, which returns 0.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;

/**
 * Row-id lookups over a chat's visible messages (those no deleted-chat job hides). A row id of 1
 * means there is no such row.
 */
public final class ChatMessageIndex {
    /**
     * Built eagerly when the class loads, so getInstance needs no lock.
     */
    private static final ChatMessageIndex instance = new ChatMessageIndex();

    private ChatMessageIndex() {
    }

    /** Opens nothing: the database is looked up per query, so MessageQueries can hold one early. */
    public static ChatMessageIndex getInstance() {
        return instance;
    }

    private long queryLong(String select, String[] args) {
        DatabaseLocks locks = DatabaseLocks.getInstance();
        locks.readWriteLock.readLock().lock();
        // The cursor is closed by try-with-resources before finally releases the read lock.
        try (Cursor cursor = locks.databaseHelper.getReadableDatabase().rawQuery(select, args)) {
            // MIN or MAX over no rows still yields one row holding NULL. That case, and a query
            // with no rows, both give 1.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 1L;
        } finally {
            locks.readWriteLock.readLock().unlock();
        }
    }

    public final long getLastMessageRowId(Jid jid) {
        return queryLong("SELECT MAX(_id) FROM messages WHERE key_remote_jid=? " + MessageQueries.visibleRowFilter, new String[]{jid.raw});
    }

    public final long getFirstRowId(Jid jid) {
        return queryLong("SELECT MIN(_id) FROM messages WHERE key_remote_jid=? " + MessageQueries.visibleRowFilter, new String[]{jid.raw});
    }

    /** The row offset rows before the chat's newest (0: the newest). */
    public final long getRowIdAtOffset(Jid jid, int offset) {
        // For example, with visible rows 10, 11, 12 and 13, offset 2 gives 11. An offset past the
        // last row finds nothing and gives 1.
        return queryLong("SELECT _id FROM messages WHERE key_remote_jid=? " + MessageQueries.visibleRowFilter + " ORDER BY _id DESC LIMIT 1 OFFSET ?",
                new String[]{jid.raw, String.valueOf(offset)});
    }

    /** The oldest of the limit rows that end at the reference row, so a page shows it. */
    public final long getReferenceRowId(Jid jid, long reference, int limit) {
        // For example, reference 50 and limit 3 over visible rows 40, 45, 48, 50 and 55: the inner
        // query keeps 50, 48 and 45, and the MIN is 45.
        return queryLong("SELECT MIN(_id) FROM (SELECT _id FROM messages WHERE key_remote_jid=? AND _id<=? "
                + MessageQueries.visibleRowFilter + " ORDER BY _id DESC LIMIT ?)",
                new String[]{jid.raw, String.valueOf(reference), String.valueOf(limit)});
    }

    /**
     * Counts only rows strictly above rowId. COUNT always yields a row, so 0 means there are no
     * newer visible messages.
     */
    public final int countNewer(Jid jid, long rowId) {
        DatabaseLocks locks = DatabaseLocks.getInstance();
        locks.readWriteLock.readLock().lock();
        try (Cursor cursor = locks.databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND _id>? "
                + MessageQueries.visibleRowFilter, new String[]{jid.raw, String.valueOf(rowId)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            locks.readWriteLock.readLock().unlock();
        }
    }
}
