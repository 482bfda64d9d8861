/*
 * Turns scheduled rows into sent messages. scheduleAll computes each row's next time from now and
 * sets an exact alarm for it. onReceive loads the row named by the alarm, builds a text message
 * keyed to the resolved contact, and stores it through MessageStore. It then either deletes the
 * row or sets the alarm for the next time. Dates and times are parsed from the row's text columns
 * in local time.
 */
package com.gb.atnfas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.util.Log;

import java.util.Calendar;

/**
 * Sends the scheduled messages (SQLiteAdapter's rows) at their time. Each row has an alarm for its
 * next time that fires this receiver with the row's "_id" and that time ("at"); the text goes to
 * the row's contact the way the chat sends it, then the row is done (deleted) or, for a repeating
 * frequency, set for its next time until its end date.
 */
public class ScheduledMessageSender extends BroadcastReceiver {

    /** Sets every row's alarm for its next time from now; AddMessage and EditActivity call it when they saved. */
    public static void scheduleAll(Context context) {
        SQLiteAdapter database = new SQLiteAdapter(context).open();
        try (Cursor rows = database.getSchedules()) {
            while (rows.moveToNext()) {
                // For a one-time row in the past, nextTime returns that past time. An exact alarm
                // set for the past fires at once.
                long next = nextTime(rows, System.currentTimeMillis());
                // A row whose next time falls after its end date gets no alarm, and it stays in
                // the table.
                if (next <= endTime(rows)) setAlarm(context, rows.getLong(rows.getColumnIndexOrThrow("_id")), next);
            }
        } finally {
            database.close();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing, -1 matches no row, so moveToFirst fails and nothing is sent.
        long id = intent.getLongExtra("_id", -1);
        long at = intent.getLongExtra("at", 0);
        SQLiteAdapter database = new SQLiteAdapter(context).open();
        try (Cursor row = database.getMessage(id)) {
            // The row may have been deleted since the alarm was set. In that case nothing is sent.
            if (!row.moveToFirst()) return;
            TextMessage message = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(row.getString(row.getColumnIndexOrThrow("contact"))),
                    true, MessageChannel.getInstance().nextId()), System.currentTimeMillis());
            message.setText(row.getString(row.getColumnIndexOrThrow("message")));
            Log.i("gb/scheduled/send " + id + " " + message.key);
            MessageStore.getInstance().addMessage(message);
            // Starting one millisecond after the time just sent forces a strictly later time.
            // Daily from day D at 9:00 with at = D+2 9:00 gives D+3 9:00.
            long next = nextTime(row, at + 1);
            // A one-time row returns its own start, which is at most "at", so it is deleted. A
            // repeating row is deleted once its next time passes the end date.
            if (next <= at || next > endTime(row)) database.deleteMessage(id);
            else setAlarm(context, id, next);
        } finally {
            database.close();
        }
    }

    private static void setAlarm(Context context, long id, long at) {
        Intent intent = new Intent(context, ScheduledMessageSender.class).putExtra("_id", id).putExtra("at", at);
        // Using the row id as the request code keeps one pending alarm per row.
        // FLAG_UPDATE_CURRENT replaces that row's earlier "at" extra instead of adding a second
        // alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, at, operation);
        Log.i("gb/scheduled/alarm " + id + " at " + at);
    }

    /** The row's first time (start date and time) stepped by its frequency until it is notBefore or later; a one-time row keeps its time. */
    private static long nextTime(Cursor row, long notBefore) {
        Calendar at = time(row.getString(row.getColumnIndexOrThrow("start_date")), row.getString(row.getColumnIndexOrThrow("time")));
        String frequency = row.getString(row.getColumnIndexOrThrow("frequency"));
        // The frequency letter maps to the Calendar field to step. Any other value, "u" included,
        // gives -1, and the loop below is skipped.
        int field = "d".equals(frequency) ? Calendar.DAY_OF_MONTH : "s".equals(frequency) ? Calendar.WEEK_OF_YEAR
                : "m".equals(frequency) ? Calendar.MONTH : "a".equals(frequency) ? Calendar.YEAR : -1;
        Calendar start = (Calendar) at.clone();
        // Each candidate is start plus n units, not the previous candidate plus one unit. A
        // monthly start on the 31st lands on the last day of a shorter month for n=1 and back on
        // the 31st for n=2, without drifting.
        for (int n = 1; field != -1 && at.getTimeInMillis() < notBefore; n++) {
            at = (Calendar) start.clone();
            at.add(field, n);
        }
        return at.getTimeInMillis();
    }

    /** The row's last time: its end date at its time. */
    private static long endTime(Cursor row) {
        // Uses the row's send time on the end date, so a message due at that hour on the last day
        // is still sent.
        return time(row.getString(row.getColumnIndexOrThrow("end_date")), row.getString(row.getColumnIndexOrThrow("time"))).getTimeInMillis();
    }

    /** AddMessage's "Y-M-D" (month from 1) and "H:M", in local time. */
    private static Calendar time(String date, String time) {
        String[] d = date.split("-");
        String[] t = time.split(":");
        Calendar at = Calendar.getInstance();
        // Clearing first sets seconds and milliseconds to zero, so stored times are whole minutes.
        at.clear();
        // Calendar months count from 0, hence the -1: a month part of 3 becomes index 2. A time of
        // "9:30" gives hour 9 and minute 30.
        at.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]), Integer.parseInt(t[0]), Integer.parseInt(t[1]));
        return at;
    }
}
