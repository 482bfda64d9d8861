/*
 * Walks a message and every message it quotes, failing on the first unloaded thumbnail or, for the
 * top two levels only, an unloaded video sidecar.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.media.VideoMessage;

/** Whether the lazily loaded parts of a message are in memory: the thumbnails along its quote chain and the sidecar of it or its quoted video. */
final class MessageCompleteness {
    private MessageCompleteness() {
    }

    static boolean isCompletelyLoaded(Message2 message) {
        for (Message2 part = message; part != null; part = part.quoted) {
            // getThumbnail may create the Thumbnail on first use, so this check can allocate.
            Thumbnail thumbnail = part.getThumbnail();
            if (thumbnail != null && !thumbnail.isLoaded()
                    || (part == message || part == message.quoted) && part instanceof VideoMessage && !((VideoMessage) part).getSidecar().loaded) {
                return false;
            }
        }
        return true;
    }
}
