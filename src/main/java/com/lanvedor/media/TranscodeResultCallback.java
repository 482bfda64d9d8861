/*
 * Receives TranscodeMetrics, passes them with the captured session and a TranscodeHandler over the
 * host's operations to MediaOperations.handleMetrics, then adds the host's index as a listener on
 * the session.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.media.transcode.TranscodeMetrics;
import com.lanvedor.util.ValueListener;

final class TranscodeResultCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    TranscodeResultCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        TranscodeMetrics metrics = (TranscodeMetrics) value;
        MediaOperations operations = media.operations;
        MediaOperations.handleMetrics(metrics, session, new TranscodeHandler(operations));
        // Added only after handleMetrics returns normally; a throw from the handler leaves the
        // session without this listener.
        session.addListener(media.index);
    }
}
