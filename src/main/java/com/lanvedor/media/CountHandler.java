/*
 * Stores the same percent on every message's media data in the group, exactly as given, with no
 * check that it lies between 0 and 100.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;

/** Sets the group's transfer progress, in percent. */
final class CountHandler {
    CountHandler(MediaOperations operations) {
    }

    final void onProgress(MediaGroup group, Integer percent) {
        for (MediaMessage message : group.messages) {
            message.mediaData.progress = percent;
        }
    }
}
