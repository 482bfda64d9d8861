/*
 * Receives a TranscodeResult, hands it with the captured session and a TranscodeUnitHandler to
 * MediaOperations.handleTranscode, then sets a RemoveMessageCallback as the session listener.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.media.transcode.TranscodeResult;
import com.lanvedor.util.ValueListener;

final class TranscodeUnitCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    TranscodeUnitCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        TranscodeResult result = (TranscodeResult) value;
        MediaOperations operations = media.operations;
        MediaOperations.handleTranscode(result, session, new TranscodeUnitHandler(operations));
        // Any value the session later delivers to this listener must be a MediaMessage, which is
        // then removed from the host's store.
        session.setListener(new RemoveMessageCallback(media));
    }
}
