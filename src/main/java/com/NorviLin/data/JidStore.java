/*
 * Maps each jid to a row id in the jid table and caches the result by raw string. A lookup checks
 * the cache, then the table, and inserts a row only when both miss. The whole method is
 * synchronized, so two threads cannot insert the same jid twice.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each jid a row in the jid table; other tables refer to jids by that row id.
 */
public final class JidStore {
    private static volatile JidStore instance;
    private final DatabaseHelper databaseHelper;
    /**
     * Filled by getRowId and never emptied by this class, so entries live as long as the instance.
     */
    private final Map<String, Long> rowIds = new ConcurrentHashMap<>();

    private JidStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static JidStore getInstance() {
        if (instance == null) {
            synchronized (JidStore.class) {
                if (instance == null) {
                    instance = new JidStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    /** The jid's row id, inserting the row the first time; -1 for no jid. */
    public final synchronized long getRowId(Jid jid) {
        if (jid == null) {
            return -1L;
        }
        Long cached = this.rowIds.get(jid.raw);
        if (cached != null) {
            return cached;
        }
        Database database = this.databaseHelper.getWritableDatabase();
        long rowId;
        try (Cursor cursor = database.rawQuery("SELECT _id FROM jid WHERE raw_string=?", new String[]{jid.raw})) {
            rowId = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
        if (rowId == -1L) {
            ContentValues values = new ContentValues(4);
            // A missing user or server is stored as an empty string.
            values.put("user", jid.user == null ? "" : jid.user);
            values.put("server", jid.server == null ? "" : jid.server);
            // Group jids get type 1, broadcast jids get 2 and all others get 0; the group test is
            // checked first.
            values.put("type", JidUtils.isGroup(jid) ? 1 : JidUtils.isBroadcast(jid) ? 2 : 0);
            values.put("raw_string", jid.raw);
            // insertOrThrow throws instead of returning -1, so a failed insert is never cached.
            rowId = database.insertOrThrow("jid", values);
        }
        this.rowIds.put(jid.raw, rowId);
        return rowId;
    }
}
