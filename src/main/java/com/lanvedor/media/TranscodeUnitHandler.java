/*
 * Points every message of a group at a transcode's output file and flags it transcoded, but only
 * when the result succeeded; a failed result leaves the messages untouched.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.transcode.TranscodeResult;

/** A successful transcode replaces the file the messages send. */
final class TranscodeUnitHandler {
    TranscodeUnitHandler(MediaOperations operations) {
    }

    final void onTranscoded(MediaGroup group, TranscodeResult result) {
        if (result.success) {
            for (MediaMessage message : group.messages) {
                message.mediaData.file = result.file;
                message.mediaData.transcoded = true;
            }
        }
    }
}
