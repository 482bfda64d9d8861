/*
 * Keeps running totals of received messages and their bytes in a private "statistics" preferences
 * file, behind one lazily made shared instance.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;

/** Network usage totals of the account, in the "statistics" preferences, for the usage screen. */
public final class Statistics {
    private static volatile Statistics instance;
    private final SharedPreferences preferences;

    private Statistics(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Statistics getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to other
        // threads, and the second null check stops two threads from each building one.
        if (instance == null) {
            synchronized (Statistics.class) {
                if (instance == null) {
                    instance = new Statistics(AppComponent.instance.context.getSharedPreferences("statistics", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    /** One more message received, of the given size in bytes. */
    public synchronized void addMessageReceived(long bytes) {
        // Synchronized so two calls can't read the same old totals; from 4 messages and 1000
        // bytes, adding 200 stores 5 and 1200.
        preferences.edit()
                .putLong("messages_received", preferences.getLong("messages_received", 0L) + 1)
                .putLong("message_bytes_received", preferences.getLong("message_bytes_received", 0L) + bytes)
                .apply();
    }
}
