/*
 * Records one metric event for a media message, passing the host clock's current time minus the
 * message timestamp as the elapsed value.
 */
package com.lanvedor.media;

import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.Message2;

/**
 * Submitted by DeleteMessageCallback after a message is removed from the host's store.
 */
final class MediaExpiryTask implements Runnable {

    private final MediaHost media;
    private final MediaMessage item;

    MediaExpiryTask(MediaHost media, MediaMessage item) {
        this.media = media;
        this.item = item;
    }

    @Override
    public final void run() {
        MediaHost media = this.media;
        Message2 item = this.item;
        media.metrics.record(item, 6, 1, media.clock.now() - item.timestamp, true);
    }
}
