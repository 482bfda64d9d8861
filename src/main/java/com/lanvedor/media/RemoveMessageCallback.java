/*
 * Removes the received MediaMessage from the host's store; TranscodeUnitCallback installs it as a
 * session listener.
 */
package com.lanvedor.media;

import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.ValueListener;

final class RemoveMessageCallback implements ValueListener {

    private final MediaHost media;

    RemoveMessageCallback(MediaHost media) {
        this.media = media;
    }

    @Override
    public final void accept(Object value) {
        MediaHost media = this.media;
        MediaMessage message = (MediaMessage) value;
        media.store.remove(message, -1);
    }
}
