/*
 * Gives a count of pending terms-of-service update entries, read from AppConfig.tosUpdate while
 * holding AppConfig's class lock.
 */
package com.NorviLin;

/**
 * The terms-of-service update as the banner sees it; TosManager's readers hold its lock.
 */
public final class SyncState {
    public final Store store = new Store();

    public static final class Store {
        /** The entries of the server's terms update (AppConfig.tosUpdate) still to show. */
        public int getPendingCount() {
            // The lock only covers the size read; the count can change as soon as it returns.
            synchronized (AppConfig.class) {
                return AppConfig.tosUpdate.size();
            }
        }
    }
}
