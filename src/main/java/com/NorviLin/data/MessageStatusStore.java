/*
 * Counts retry receipts per MessageKey in memory only, so the counts start again from zero in each
 * process.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2.MessageKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** How many retry receipts this run sent for each received message that failed to decrypt. */
public final class MessageStatusStore {
    private static volatile MessageStatusStore instance;
    private final Map<MessageKey, Integer> retryCounts = new ConcurrentHashMap<>();

    public static MessageStatusStore getInstance() {
        if (instance == null) {
            synchronized (MessageStatusStore.class) {
                if (instance == null) {
                    instance = new MessageStatusStore();
                }
            }
        }
        return instance;
    }

    /** Counts one more retry receipt for key and returns the count. */
    public int incrementRetryCount(MessageKey key) {
        // merge is atomic on the ConcurrentHashMap: the first call stores and returns 1 and later
        // calls add 1, so two threads never get the same count.
        return retryCounts.merge(key, 1, Integer::sum);
    }
}
