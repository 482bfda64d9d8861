/*
 * Stores one long per user key in the "sessions" preferences and answers whether it is recent.
 * Sessions.get reads a new SessionState, isActive compares its time with the Clock, and save
 * writes it back, either synchronously or in the background.
 */
package com.NorviLin.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;

/**
 * The last time each user's messages arrived, in the "sessions" preferences. A session is active
 * while that time is less than a day old; the receive path refreshes only inactive ones, so a busy
 * chat is not written on every message.
 */
public final class SessionManager {
    /**
     * One day: 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long ACTIVE_MS = 86400000L;
    private static volatile SessionManager instance;
    public final Sessions sessions = new Sessions();
    private final SharedPreferences preferences;
    private final Clock clock;

    private SessionManager(SharedPreferences preferences, Clock clock) {
        this.preferences = preferences;
        this.clock = clock;
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(AppComponent.instance.context.getSharedPreferences("sessions", Context.MODE_PRIVATE), Clock.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isActive(SessionState state) {
        // The comparison is strict, so a time exactly ACTIVE_MS old is already inactive. A
        // never-seen user (time 0) is inactive unless the clock reads less than a day.
        return clock.now() - state.lastSeenTime < ACTIVE_MS;
    }

    /** Stores the state; now writes it before returning, else in the background. */
    public void save(SessionState state, boolean now) {
        // Only lastSeenTime is written, under the user string as its key; the caller sets the time
        // before saving.
        SharedPreferences.Editor editor = preferences.edit().putLong(state.user, state.lastSeenTime);
        if (now) {
            // commit blocks until the value is written and returns a success flag, which is
            // dropped here; apply updates memory now and writes later.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** The state of each user, read from the preferences (never seen: time 0). */
    public final class Sessions {
        public SessionState get(String user) {
            // A new object is made on every call, so a change to one SessionState is not seen
            // through another until it is saved and read again. A null user gives null.
            return user == null ? null : new SessionState(user, preferences.getLong(user, 0L));
        }
    }
}
