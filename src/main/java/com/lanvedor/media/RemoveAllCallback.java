/*
 * Once a value arrives, removes from the host's index every message in the captured list that
 * MediaOperations.canDelete accepts, then runs the completion callback.
 */
package com.lanvedor.media;

import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.ValueListener;

import java.util.List;

public final class RemoveAllCallback implements ValueListener {

    private final MediaHost media;
    private final List items;
    private final Runnable callback;

    public RemoveAllCallback(MediaHost media, List items, Runnable callback) {
        this.media = media;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public final void accept(Object ignored) {
        MediaHost media = this.media;
        List items = this.items;
        Runnable callback = this.callback;

        // Each item must be a MediaMessage; a ClassCastException stops the loop and the callback
        // is then never run.
        for (Object item : items) {
            MediaMessage m = (MediaMessage) item;
            if (MediaOperations.canDelete(m, true)) {
                media.index.remove(m, -1);
            }
        }
        // Runs even when no item was removable or the list is empty.
        callback.run();
    }
}
