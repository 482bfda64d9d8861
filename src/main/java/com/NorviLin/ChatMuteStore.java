/*
 * Stores each chat's mute end time in the chat_mutes shared preferences under the chat's raw jid,
 * and runs every observer after each write. isMuted treats -1 as muted forever and any other end
 * time as muted only while it lies after the clock's current time. A missing key reads as 0, which
 * means not muted. Pin times live in the same file under a "pin:" prefix.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.ObserverList;

/** When each chat's mute ends (-1: never), by raw jid; observers hear of every change. */
final class ChatMuteStore extends ObserverList<Runnable> {
    static final long FOREVER = -1L;
    private static volatile ChatMuteStore instance;
    private final SharedPreferences preferences;
    private final Clock clock;

    private ChatMuteStore(SharedPreferences preferences, Clock clock) {
        this.preferences = preferences;
        this.clock = clock;
    }

    static ChatMuteStore getInstance() {
        if (instance == null) {
            synchronized (ChatMuteStore.class) {
                if (instance == null) {
                    instance = new ChatMuteStore(AppComponent.instance.context.getSharedPreferences("chat_mutes", Context.MODE_PRIVATE), Clock.getInstance());
                }
            }
        }
        return instance;
    }

    void setMuteEnd(Jid jid, long endTime) {
        // apply updates the in-memory values at once and writes to disk later, so the observers
        // run below already read the new end time.
        preferences.edit().putLong(jid.raw, endTime).apply();
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    MuteSetting getMuteSetting(Jid jid) {
        return new MuteSetting(preferences.getLong(jid.raw, 0L));
    }

    /** When the chat was pinned to the top of the list; 0 when it is not pinned. */
    long getPinTime(Jid jid) {
        return preferences.getLong("pin:" + jid.raw, 0L);
    }

    boolean isMuted(Jid jid) {
        long end = preferences.getLong(jid.raw, 0L);
        // With now at 1000, an end of 1500 is muted, while an end of 1000 or 0 is not.
        return end == FOREVER || end > clock.now();
    }

    /** One chat's mute: its end time (-1: never, 0: not muted). */
    static final class MuteSetting {
        private final long endTime;

        MuteSetting(long endTime) {
            this.endTime = endTime;
        }

        long getEndTime() {
            return endTime;
        }
    }
}
