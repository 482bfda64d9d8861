/*
 * A stateless singleton: the private constructor and the eagerly built static instance make
 * getInstance always return the same object.
 */
package com.NorviLin;

/** Held by ChatListManager for its callers; the chat list itself needs nothing of it. */
public final class ChatDeliveryTracker {
    private static final ChatDeliveryTracker INSTANCE = new ChatDeliveryTracker();

    private ChatDeliveryTracker() {
    }

    public static ChatDeliveryTracker getInstance() {
        return INSTANCE;
    }
}
