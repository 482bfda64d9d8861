/*
 * Wraps an open SQLiteDatabase with one-line forwarding methods for transactions, queries,
 * inserts, updates and deletes. It adds three helpers: a check for the FTS table, a delete that
 * reports its row count, and a count query. getInstance returns the writable database of the
 * helper held by DatabaseLocks, so every store shares one handle. sqlite stays public for calls
 * the wrapper lacks, such as insertWithOnConflict.
 */
package com.NorviLin.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.NorviLin.data.DatabaseLocks;

/**
 * The open msgstore SQLiteDatabase; callers reach the raw handle through sqlite.
 */
public final class Database {
    /**
     * Read-write, without localized collators.
     */
    public static final int OPEN_FLAGS = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
    public final SQLiteDatabase sqlite;

    public Database(SQLiteDatabase sqlite) {
        this.sqlite = sqlite;
    }

    /** The message store's open database. */
    public static Database getInstance() {
        // Always the writable database of the shared helper.
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase();
    }

    public final boolean isOpen() {
        return this.sqlite.isOpen();
    }

    /**
     * Pair with setTransactionSuccessful and endTransaction; if setTransactionSuccessful is not
     * called, endTransaction rolls the changes back.
     */
    public final void beginTransaction() {
        this.sqlite.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        this.sqlite.setTransactionSuccessful();
    }

    public final void endTransaction() {
        this.sqlite.endTransaction();
    }

    public final boolean inTransaction() {
        return this.sqlite.inTransaction();
    }

    public final void execSQL(String sql) {
        this.sqlite.execSQL(sql);
    }

    public final Cursor rawQuery(String sql, String[] args) {
        return this.sqlite.rawQuery(sql, args);
    }

    public final Cursor rawQuery(String sql, String[] args, android.os.CancellationSignal signal) {
        return this.sqlite.rawQuery(sql, args, signal);
    }

    public final Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return query(table, columns, selection, args, orderBy, null);
    }

    public final Cursor query(String table, String[] columns, String selection, String[] args, String orderBy, String limit) {
        // An empty or null limit becomes null, which SQLiteDatabase.query treats as no limit.
        // Grouping and having are always null.
        return this.sqlite.query(table, columns, selection, args, null, null, orderBy, TextUtils.isEmpty(limit) ? null : limit);
    }

    public final long insert(String table, ContentValues values) {
        return this.sqlite.insert(table, null, values);
    }

    public final long insertOrThrow(String table, ContentValues values) {
        return this.sqlite.insertOrThrow(table, null, values);
    }

    public final int update(String table, ContentValues values, String where, String[] args) {
        return this.sqlite.update(table, values, where, args);
    }

    public final int delete(String table, String where, String[] args) {
        return this.sqlite.delete(table, where, args);
    }

    public final SQLiteStatement compileStatement(String sql) {
        return this.sqlite.compileStatement(sql);
    }

    /** Whether the messages have a full-text index (table messages_fts). */
    public final boolean usesFts() {
        // Counts any sqlite_master object named messages_fts, so a table or any other object with
        // that name both return true.
        return DatabaseUtils.longForQuery(this.sqlite, "SELECT COUNT(*) FROM sqlite_master WHERE name='messages_fts'", null) > 0;
    }

    /** Runs a DELETE statement; returns the number of rows it removed. */
    public final int deleteWhere(String sql, String[] args) {
        // try-with-resources closes the compiled statement even when binding or execution throws.
        try (SQLiteStatement statement = this.sqlite.compileStatement(sql)) {
            // Binds every argument as text.
            statement.bindAllArgsAsStrings(args);
            return statement.executeUpdateDelete();
        }
    }

    /** Runs a SELECT COUNT(*) statement. */
    public final int countRows(String sql, String[] args) {
        // Reads the first column of the first row. The long is cast to int, so a count above
        // Integer.MAX_VALUE wraps.
        return (int) DatabaseUtils.longForQuery(this.sqlite, sql, args);
    }
}
