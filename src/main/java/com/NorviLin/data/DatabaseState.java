/*
 * Tracks in a volatile flag whether the message database has been opened. refresh opens the
 * database through the shared helper from DatabaseLocks and sets the flag only when opening
 * succeeds. A failed open therefore leaves the flag false, and the next refresh tries again.
 */
package com.NorviLin.data;

import android.database.sqlite.SQLiteException;

import com.lanvedor.util.Log;

/** Whether the message database has been opened; a refresh once storage is writable opens it when it is not. */
public final class DatabaseState {
    private static volatile DatabaseState instance;
    public final Setting settings = new Setting();
    private final DatabaseLocks locks;

    private DatabaseState(DatabaseLocks locks) {
        this.locks = locks;
    }

    public static DatabaseState getInstance() {
        if (instance == null) {
            synchronized (DatabaseState.class) {
                if (instance == null) {
                    instance = new DatabaseState(DatabaseLocks.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns true exactly when the given open state is false.
     */
    public boolean needsRefresh(boolean open) {
        return !open;
    }

    /** Opens the database (force: even when already marked open). */
    public void refresh(boolean force) {
        // When the database is already open and the call is not forced, this returns without
        // touching the database.
        if (settings.value && !force) {
            return;
        }
        try {
            locks.databaseHelper.getWritableDatabase();
            settings.value = true;
            Log.i("database-state/refresh/open");
        } catch (SQLiteException e) {
            // The flag stays false here, so the failure is only logged and a later call retries
            // the open.
            Log.e("database-state/refresh/failed", e);
        }
    }

    public static final class Setting {
        public volatile boolean value;
    }
}
