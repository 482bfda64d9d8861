/*
 * Gives lazy, single shared access to the preferences and clock used for the client's expiration
 * time.
 */
package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;

/**
 * Where the client's expiration time lives: "client_expiration_time" in the shared preferences,
 * set from the server's expiration event.
 */
public final class ExpirationManager {
    private static volatile ExpirationManager instance;

    public final AbTestConfig sharedPrefs;
    public final Clock clock;

    private ExpirationManager(AbTestConfig sharedPrefs, Clock clock) {
        this.sharedPrefs = sharedPrefs;
        this.clock = clock;
    }

    public static ExpirationManager getInstance() {
        // Double-checked: the volatile field is read again under the lock, so two first callers
        // build only one instance.
        if (instance == null) {
            synchronized (ExpirationManager.class) {
                if (instance == null) {
                    instance = new ExpirationManager(AbTestConfig.getInstance(), Clock.getInstance());
                }
            }
        }
        return instance;
    }
}
