/*
 * Holds one process-wide AppLock under the key app_passcode, separate from the chat lock's
 * chat_passcode key.
 */
package com.gb.atnfas.CodesOther;

/**
 * The app lock (PasscodeActivity, lockSettings).
 */
public final class AppLockSingleton {
    private static final AppLockSingleton instance = new AppLockSingleton();
    private final AppLock lock = new AppLock("app_passcode");

    public static AppLockSingleton getInstance() {
        return instance;
    }

    public AppLock getAppLock() {
        return lock;
    }
}
