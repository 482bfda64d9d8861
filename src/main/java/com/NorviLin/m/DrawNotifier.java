/*
 * Marks its DrawTracker drawn and must run on the main thread. Only the first call invokes
 * postAtFrontOfQueue on each waiting scheduler and clears them; later calls do nothing, and every
 * call returns true.
 */
package com.NorviLin.m;

import com.NorviLin.ConversationMessageScheduler;
import com.lanvedor.util.Preconditions;

import java.util.Iterator;
import java.util.Set;

public final class DrawNotifier {
    private final DrawTracker tracker;

    DrawNotifier(DrawTracker tracker) {
        this.tracker = tracker;
    }

    public final boolean markDrawn() {
        DrawTracker tracker = this.tracker;
        Preconditions.checkMainThread();
        if (!tracker.drawn) {
            tracker.drawn = true;
            Iterator<ConversationMessageScheduler> iterator = ((Set<ConversationMessageScheduler>) (Set) tracker.listeners).iterator();
            while (iterator.hasNext()) {
                iterator.next().postAtFrontOfQueue();
            }
            tracker.listeners.clear();
        }
        return true;
    }
}
