/*
 * Hands out fresh random media keys from one shared SecureRandom. The single instance is created
 * lazily behind double-checked locking on a volatile field.
 */
package com.NorviLin;

import java.security.SecureRandom;

/** Makes the random keys outgoing media is encrypted with. */
public final class AppKeyStore {
    private static volatile AppKeyStore instance;
    private final SecureRandom random = new SecureRandom();

    public static AppKeyStore getInstance() {
        if (instance == null) {
            synchronized (AppKeyStore.class) {
                if (instance == null) {
                    instance = new AppKeyStore();
                }
            }
        }
        return instance;
    }

    /** A fresh 32-byte media key. */
    public final byte[] newMediaKey() {
        // Each call fills a new array, so every caller gets its own independent key.
        byte[] key = new byte[32];
        random.nextBytes(key);
        return key;
    }
}
