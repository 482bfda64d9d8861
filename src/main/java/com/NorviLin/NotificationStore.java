package com.NorviLin;

/** The app's notification state, as AppComponents gathers it; no line of the first commit reads or writes any of it. */
public final class NotificationStore {
    private static volatile NotificationStore instance;

    public static NotificationStore getInstance() {
        if (instance == null) {
            synchronized (NotificationStore.class) {
                if (instance == null) {
                    instance = new NotificationStore();
                }
            }
        }
        return instance;
    }
}
