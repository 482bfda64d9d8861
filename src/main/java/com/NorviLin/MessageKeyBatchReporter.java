/*
 * Reports stats for a batch of message keys. Each key that resolves to a cached message goes to
 * reportMessageStats with the shared status code and the cache's send count for that key. The
 * latency passed is the given timestamp minus the message timestamp. Keys with no cached message
 * are skipped.
 */
package com.NorviLin;

import com.NorviLin.protocol.Message2;

import java.util.List;

final class MessageKeyBatchReporter implements Runnable {
    private final MessageDependencies deps;
    private final List keys;
    private final int statusCode;
    private final long timestamp;

    MessageKeyBatchReporter(MessageDependencies deps, List keys, int statusCode, long timestamp) {
        this.deps = deps;
        this.keys = keys;
        this.statusCode = statusCode;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        MessageDependencies deps = this.deps;
        List keys = this.keys;
        int statusCode = this.statusCode;
        long timestamp = this.timestamp;
        // keys is a raw List, so any element that is not a MessageKey throws ClassCastException
        // here.
        for (Message2.MessageKey key : (List<Message2.MessageKey>) keys) {
            Message2 message = deps.messageCache.getMessageByKey(key);
            if (message != null) {
                deps.messageStatsReporter.reportMessageStats(message, statusCode, deps.messageCache.getSendCount(key), timestamp - message.timestamp, false);
            }

        }
    }
}
