/*
 * Receives an Integer, runs MediaOperations.handleInteger with the captured session and an
 * IntegerHandler over the host's operations, and sets the host's index as the session listener
 * only when that call returns true.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.util.ValueListener;

final class IntegerResultCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    IntegerResultCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        Integer result = (Integer) value;
        MediaOperations operations = media.operations;
        if (MediaOperations.handleInteger(result, session, new IntegerHandler(operations))) {
            // When handleInteger returns false, the session's listener is left as it was.
            session.setListener(media.index);
        }
    }
}
