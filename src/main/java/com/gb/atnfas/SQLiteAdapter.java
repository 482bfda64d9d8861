/*
 * Wraps one SQLite table of scheduled messages: inserts, a text update, queries by id or for all
 * rows, and deletion. Helper creates the table on first use. The database handle exists only
 * between open() and close(), and every query returns a cursor that the caller must close.
 */
package com.gb.atnfas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The scheduled messages store: one row per recipient with the text, the first and last dates,
 * the time and the repetition ("u" once, "d" daily, "s" weekly, "m" monthly, "a" yearly).
 * Call open() before writing and close() after.
 */
public class SQLiteAdapter {
    static final String TABLE = "scheduled_messages";
    private final Helper helper;
    /**
     * Null until open() runs, so each other method needs open() first.
     */
    private SQLiteDatabase db;

    public SQLiteAdapter(Context context) {
        helper = new Helper(context);
    }

    public SQLiteAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes the database that getWritableDatabase returned.
        helper.close();
    }

    public long insertMessage(String contact, String message, String startDate, String endDate, String time, String frequency) {
        ContentValues values = new ContentValues();
        values.put("contact", contact);
        values.put("message", message);
        values.put("start_date", startDate);
        values.put("end_date", endDate);
        values.put("time", time);
        values.put("frequency", frequency);
        // Returns the new row's _id, or -1 when the insert fails (for example when contact or
        // message is null, since both are NOT NULL).
        return db.insert(TABLE, null, values);
    }

    public void insertMessages(List<?> contacts, String message, String startDate, String endDate, String time, String frequency) {
        // Writes one row per contact with the same schedule. Two contacts give two rows, each with
        // its own _id and later its own alarm.
        for (Object contact : contacts) insertMessage(contact.toString(), message, startDate, endDate, time, frequency);
    }

    public int updateMessage(String message, int id) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        // Returns how many rows changed: 1 for an existing id and 0 otherwise. Only the text
        // changes; the schedule columns stay as they are.
        return db.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /** The rows' _id, contact and message, oldest first. */
    public Cursor getMessages() {
        return db.query(TABLE, new String[]{"_id", "contact", "message"}, null, null, null, null, "_id");
    }

    /** Every row with all its columns, for the alarms of ScheduledMessageSender. */
    public Cursor getSchedules() {
        // Null columns selects all of them, which nextTime and endTime need.
        return db.query(TABLE, null, null, null, null, null, "_id");
    }

    public Cursor getMessage(long id) {
        return db.query(TABLE, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /** A row that was sent for the last time. */
    public int deleteMessage(long id) {
        // Returns the number of rows deleted, 0 when the id is already gone.
        return db.delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Database file version 1. onUpgrade is empty, so a version change would keep the old
            // table as it is.
            super(context, "gb_scheduler.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps _id values from being reused after deletion. That matters
            // because each _id also serves as its alarm's request code.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT NOT NULL,"
                    + " message TEXT NOT NULL, start_date TEXT, end_date TEXT, time TEXT, frequency TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
