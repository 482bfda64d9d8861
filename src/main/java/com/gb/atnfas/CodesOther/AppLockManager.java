/*
 * Holds one process-wide AppLock under the key chat_passcode, kept apart from the app lock's
 * app_passcode key in the same preferences file.
 */
package com.gb.atnfas.CodesOther;

/**
 * The chat lock (PasscodeLockActivity, lockSettings2).
 */
public final class AppLockManager {
    private static final AppLockManager instance = new AppLockManager();
    private final AppLock lock = new AppLock("chat_passcode");

    public static AppLockManager getInstance() {
        return instance;
    }

    public AppLock getAppLock() {
        return lock;
    }
}
