/*
 * Receives an upload token string and passes it with the captured session and a TokenHandler over
 * the host's operations to MediaOperations.uploadToken, then adds the host's index as a session
 * listener.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.util.ValueListener;

final class UploadTokenCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    UploadTokenCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        String token = (String) value;
        MediaOperations operations = media.operations;
        MediaOperations.uploadToken(token, session, new TokenHandler(operations));
        // Runs only after uploadToken returns without throwing.
        session.addListener(media.index);
    }
}
