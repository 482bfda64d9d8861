/*
 * Receives a MediaResult and passes it with the captured session to the host's operations
 * handleResult, an instance call, not a static helper like the sibling callbacks use.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.lanvedor.media.result.MediaResult;
import com.lanvedor.util.ValueListener;

final class HandleResultCallback implements ValueListener {

    private final MediaHost media;
    private final MediaGroup session;

    HandleResultCallback(MediaHost media, MediaGroup session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaGroup session = this.session;
        // Any non-MediaResult value throws ClassCastException here.
        MediaResult result = (MediaResult) value;
        media.operations.handleResult(result, session);
    }
}
