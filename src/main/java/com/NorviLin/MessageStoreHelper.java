package com.NorviLin;

/** Shared helper handed to the message store; it holds no state of its own. */
public final class MessageStoreHelper {
    private static volatile MessageStoreHelper instance;

    private MessageStoreHelper() {
    }

    public static MessageStoreHelper getInstance() {
        if (instance == null) {
            synchronized (MessageStoreHelper.class) {
                if (instance == null) {
                    instance = new MessageStoreHelper();
                }
            }
        }
        return instance;
    }
}
