/*
 * Keeps the set of muted contacts as raw jid strings in one string-set preference of AbTestConfig.
 * isMuted reads the stored set on every call; setMuted writes a changed copy and then runs every
 * registered observer on the calling thread.
 */
package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

import java.util.HashSet;
import java.util.Set;

/**
 * The contacts whose status updates the user muted (listed apart in the status tab), kept in the
 * app preferences. Observers run after each change.
 */
public final class StatusMuteStore extends ObserverList<Runnable> {
    private static final String KEY = "status_muted_jids";
    private static volatile StatusMuteStore instance;
    private final AbTestConfig preferences;

    private StatusMuteStore(AbTestConfig preferences) {
        this.preferences = preferences;
    }

    public static StatusMuteStore getInstance() {
        if (instance == null) {
            synchronized (StatusMuteStore.class) {
                if (instance == null) {
                    instance = new StatusMuteStore(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isMuted(Jid jid) {
        return this.preferences.preferences.getStringSet(KEY, new HashSet<String>()).contains(jid.raw);
    }

    public void setMuted(Jid jid, boolean muted) {
        // The set returned by getStringSet is copied before it is changed, since SharedPreferences
        // does not allow editing that instance.
        Set<String> jids = new HashSet<>(this.preferences.preferences.getStringSet(KEY, new HashSet<String>()));
        // add and remove report whether the set changed, so a repeated mute or unmute writes
        // nothing and notifies no one.
        if (muted ? jids.add(jid.raw) : jids.remove(jid.raw)) {
            Log.i("statusmutestore/set " + jid + " " + muted);
            this.preferences.edit().putStringSet(KEY, jids).apply();
            for (Runnable observer : this.observers) {
                observer.run();
            }
        }
    }
}
