/*
 * Reports registration as whether AppConfig2 currently has a self jid, checked on each call. One
 * instance, created lazily with double-checked locking, keeps the AppConfig2 it got at creation.
 */
package com.NorviLin.registration;

import com.NorviLin.AppConfig2;

/** Whether this install has an account: media is only uploaded once it has. */
public final class RegistrationManager {
    private static volatile RegistrationManager instance;
    private final AppConfig2 me;

    private RegistrationManager(AppConfig2 me) {
        this.me = me;
    }

    public static RegistrationManager getInstance() {
        if (instance == null) {
            synchronized (RegistrationManager.class) {
                if (instance == null) {
                    instance = new RegistrationManager(AppConfig2.getInstance());
                }
            }
        }
        return instance;
    }

    public final boolean isRegistered() {
        return me.getSelfJid() != null;
    }
}
