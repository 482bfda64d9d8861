/*
 * Upserts one missed_call_logs row per missed-call message under a ReentrantLock: it updates the
 * timestamp first and inserts only when no row matched. The lock keeps two saves for the same
 * message from both seeing zero updated rows and both inserting.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.data.db.Database;
import com.NorviLin.protocol.media.MissedCallMessage;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Missed calls, one missed_call_logs row per missed-call message.
 */
public final class MissedCallLogStore {
    private static volatile MissedCallLogStore instance;
    final DatabaseHelper databaseHelper;
    final ReentrantLock lock = new ReentrantLock();

    private MissedCallLogStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static MissedCallLogStore getInstance() {
        if (instance == null) {
            synchronized (MissedCallLogStore.class) {
                if (instance == null) {
                    instance = new MissedCallLogStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    final void saveCallLog(MissedCallMessage message) {
        this.lock.lock();
        try {
            Database database = this.databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues(2);
            values.put("timestamp", message.timestamp);
            // update returns the number of rows changed, and 0 means the message has no log yet;
            // for a rowId of 42 the where clause compares message_row_id with "42".
            if (database.update("missed_call_logs", values, "message_row_id=?", new String[]{Long.toString(message.rowId)}) == 0) {
                values.put("message_row_id", message.rowId);
                // New rows are always recorded with video_call 0; an existing row keeps its flag,
                // since only its timestamp is updated.
                values.put("video_call", 0);
                database.insert("missed_call_logs", values);
            }
        } finally {
            // Unlocking in finally keeps a failed database call from leaving the lock held.
            this.lock.unlock();
        }
    }
}
