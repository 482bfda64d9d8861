package com.NorviLin.phoneid;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.facebook.f.d;

import java.util.UUID;

/**
 *  Keeps the phone id (a random UUID and its creation time) in preferences.
 *  It is handed out by the {@link PhoneIdRequestReceiver}.
 */
public class PhoneIdManager {
    public static volatile PhoneIdManager instance;
    private final Clock clock;
    private final AbTestConfig prefs;

    private PhoneIdManager(Clock clock, AbTestConfig abTestConfig) {
        this.clock = clock;
        this.prefs = abTestConfig;
    }

    /** Gets the current Phone Id or creates one if not found **/
    public final synchronized d getPhoneId() {
        String uuid = this.prefs.preferences.getString("phoneid_id", null);
        long createTime = this.prefs.preferences.getLong("phoneid_timestamp", Long.MIN_VALUE);
        // A missing id or a negative time counts as no id. The default of Long.MIN_VALUE makes a
        // missing timestamp negative, so either key being absent causes a new id to be created.
        if (uuid == null || createTime < 0) {
            String uuid2 = UUID.randomUUID().toString();
            long time = this.clock.currentTimeMillis();
            d phoneId = new d(uuid2, time);
            // The new id is saved before it is returned, so later calls return the same id rather
            // than a fresh one.
            savePhoneId(phoneId);
            return phoneId;
        }
        return new d(uuid, createTime);
    }

    /** Saves input Phone Id into shared preferences **/
    public final synchronized void savePhoneId(d phoneId) {
        // The write uses apply(), which returns before the write reaches disk. The synchronized
        // methods keep the read-then-create step in getPhoneId from running on two threads at
        // once.
        this.prefs.edit().putString("phoneid_id", phoneId.a).putLong("phoneid_timestamp", phoneId.b).apply();
    }

    public static PhoneIdManager getInstance() {
        // Double-checked locking: the field is volatile, so a thread that sees a non-null instance
        // also sees it fully constructed. Only the first caller pays for the lock.
        if (instance == null) {
            synchronized (PhoneIdManager.class) {
                if (instance == null) {
                    instance = new PhoneIdManager(Clock.getInstance(), AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }
}
