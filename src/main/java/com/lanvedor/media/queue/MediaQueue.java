/*
 * Keeps one process-wide set of messages in a set backed by ConcurrentHashMap, so threads can add
 * or remove entries while others read it.
 */
package com.lanvedor.media.queue;

import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The messages whose media is queued for transfer; the message caches visit them too. */
public final class MediaQueue {
    private static final Set<Message2> queued = Collections.newSetFromMap(new ConcurrentHashMap<Message2, Boolean>());

    private MediaQueue() {
    }

    /**
     * Returns a snapshot copy, so callers can iterate or change the list without touching the
     * shared set.
     */
    public static List<Message2> getMessages() {
        return new ArrayList<>(queued);
    }
}
