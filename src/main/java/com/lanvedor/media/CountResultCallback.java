/*
 * Receives an Integer count, passes it with the captured session and a CountHandler over the
 * host's operations to MediaOperations.handleCount, then sets the host's index as the session
 * listener.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.util.ValueListener;

final class CountResultCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    CountResultCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        Integer result = (Integer) value;
        MediaOperations operations = media.operations;
        MediaOperations.handleCount(result, session, new CountHandler(operations));
        // This runs only after handleCount returns normally, and it uses setListener, where
        // sibling callbacks use addListener.
        session.setListener(media.index);
    }
}
