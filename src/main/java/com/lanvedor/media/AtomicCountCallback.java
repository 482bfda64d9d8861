/*
 * Receives an asynchronous value, casts it to AtomicInteger and passes it, with the session
 * captured at construction, to the static MediaOperations.updateCount.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.util.ValueListener;

import java.util.concurrent.atomic.AtomicInteger;

final class AtomicCountCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    AtomicCountCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaGroup session = this.session;
        // A value of any other type fails the cast with ClassCastException before updateCount
        // runs.
        MediaOperations.updateCount((AtomicInteger) value, session);
    }
}
