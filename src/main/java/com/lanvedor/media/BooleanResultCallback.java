/*
 * Receives a Boolean result, hands it with the captured session to the static
 * MediaOperations.handleBoolean using a BooleanHandler built on the host's operations, then adds
 * the host's index as a session listener.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.util.ValueListener;

final class BooleanResultCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    BooleanResultCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        Boolean result = (Boolean) value;
        MediaOperations operations = media.operations;
        MediaOperations.handleBoolean(result, session, new BooleanHandler(operations));
        // The listener is added only after handleBoolean returns, so if handling throws, the
        // session gains no listener.
        session.addListener(media.index);
    }
}
