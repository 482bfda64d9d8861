/*
 * Deletes one captured media message once a value arrives, provided MediaOperations.canDelete
 * allows it, then queues an expiry metric for it on the host's executor.
 */
package com.lanvedor.media;

import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.ValueListener;

final class DeleteMessageCallback implements ValueListener {

    private final MediaHost media;
    private final MediaMessage item;

    DeleteMessageCallback(MediaHost media, MediaMessage item) {
        this.media = media;
        this.item = item;
    }

    @Override
    public final void accept(Object ignored) {
        MediaHost media = this.media;
        MediaMessage item = this.item;
        if (MediaOperations.canDelete(item, false)) {
            media.store.remove(item, -1);
            // The metric is recorded later on the executor thread, so the elapsed time it measures
            // ends when the task runs, not now.
            media.executor.submit(new MediaExpiryTask(media, item));
        }
    }
}
