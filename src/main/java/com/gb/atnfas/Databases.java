/*
 * Keeps one shared helper whose read path skips the helper's usual open logic and opens the
 * database file directly, read-only, at the app's database path. The create and upgrade callbacks
 * are empty, so no schema work ever runs through this helper.
 */
package com.gb.atnfas;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.NorviLin.core.AppComponent;

/**
 * Read access to the message store (msgstore.db) for the mod's message viewer. It opens the file
 * read-only and never creates or upgrades it: the app's own store owns the schema.
 */
public final class Databases {
    /**
     * The helper is built once, when Databases is first loaded, so AppComponent.instance must
     * already hold its context at that point.
     */
    public static final SQLiteOpenHelper messagesHelper = new SQLiteOpenHelper(AppComponent.instance.context, "msgstore.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Each call opens a new read-only connection, and the caller must close it.
            return SQLiteDatabase.openDatabase(AppComponent.instance.context.getDatabasePath(getDatabaseName()).getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
        }
    };

    private Databases() {
    }
}
