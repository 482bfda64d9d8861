/*
 * Copies one transferring value onto the media data of every message in the group, so all of the
 * messages read the same value.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;

/** Marks the group's files as being transferred or not. */
final class BooleanHandler {
    BooleanHandler(MediaOperations operations) {
    }

    final void onTransferring(MediaGroup group, Boolean transferring) {
        for (MediaMessage message : group.messages) {
            message.mediaData.transferring = transferring;
        }
    }
}
