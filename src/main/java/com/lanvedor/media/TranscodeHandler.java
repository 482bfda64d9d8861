/*
 * Copies a transcode's metrics onto every message of a group, so each message's size, name and
 * hash describe the file it will send, overwriting earlier values.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.transcode.TranscodeMetrics;

/** The file that goes out gives the messages their size, name and hash. */
final class TranscodeHandler {
    TranscodeHandler(MediaOperations operations) {
    }

    final void onMetrics(MediaGroup group, TranscodeMetrics metrics) {
        for (MediaMessage message : group.messages) {
            message.fileSize = metrics.length;
            message.mediaName = metrics.name;
            message.fileHash = metrics.hash;
        }
    }
}
