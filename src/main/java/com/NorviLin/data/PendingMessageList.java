/*
 * Holds one process-wide ArrayList and has no methods, so callers do every add, read and removal
 * themselves inside a synchronized block on that list.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * Added messages whose addedListener still has to hear of them; guarded by the list itself.
 */
public final class PendingMessageList {
    public static final PendingMessageList INSTANCE = new PendingMessageList();
    final List<Message2> messages = new ArrayList<>();

    private PendingMessageList() {
    }
}
