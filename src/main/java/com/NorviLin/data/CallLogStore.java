/*
 * Writes the calls of a call-log message into the call_logs table, one row per CallEntry, keyed by
 * the message's row id. The singleton takes its DatabaseHelper from DatabaseLocks. Its own lock
 * serialises saves, so two writers cannot interleave their delete and inserts.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.data.db.Database;
import com.NorviLin.protocol.media.CallMessage;
import com.lanvedor.voipcalling.CallEntry;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The calls of call-log messages, one call_logs row per call, tied to the message row.
 */
public final class CallLogStore {
    private static volatile CallLogStore instance;
    final DatabaseHelper databaseHelper;
    final ReentrantLock lock = new ReentrantLock();

    private CallLogStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static CallLogStore getInstance() {
        if (instance == null) {
            synchronized (CallLogStore.class) {
                if (instance == null) {
                    instance = new CallLogStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    /** Replaces the message's call_logs rows with its current calls. */
    final void saveCallLog(CallMessage message) {
        // The lock is held across the delete and all of the inserts, so a concurrent save cannot
        // slip its rows in between them.
        this.lock.lock();
        try {
            Database database = this.databaseHelper.getWritableDatabase();
            String[] rowArgs = {Long.toString(message.rowId)};
            // Clearing first makes a repeated save of the same message replace its rows instead of
            // duplicating them; a message with no calls ends up with none.
            database.delete("call_logs", "message_row_id=?", rowArgs);
            for (CallEntry entry : message.getCalls()) {
                ContentValues values = new ContentValues(7);
                values.put("message_row_id", message.rowId);
                values.put("transaction_id", entry.call.transactionId);
                // The call timestamp is stored scaled by 1000, e.g. 1700000000 becomes
                // 1700000000000. Multiplying by 1000L does the arithmetic in long, so an int
                // timestamp cannot overflow.
                values.put("timestamp", entry.call.timestamp * 1000L);
                // The boolean is stored as 0 or 1.
                values.put("video_call", entry.video ? 1 : 0);
                values.put("duration", entry.duration);
                values.put("call_result", entry.result);
                values.put("bytes_transferred", entry.bytesTransferred);
                database.insert("call_logs", values);
            }
        } finally {
            this.lock.unlock();
        }
    }
}
