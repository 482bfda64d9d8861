/*
 * Wraps a framework SQLiteDatabase in the app's Database type, making a new wrapper on every call.
 */
package com.NorviLin.data;

import android.database.sqlite.SQLiteDatabase;

import com.NorviLin.data.db.Database;

public final class DatabaseUtils {
    private DatabaseUtils() {
    }

    public static Database wrap(SQLiteDatabase sqlite) {
        return new Database(sqlite);
    }
}
