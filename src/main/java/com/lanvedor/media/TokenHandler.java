/*
 * Replaces the fileHash of every message in a group with the hash that UploadTokenHasher makes of
 * an upload token, so all the messages carry the same value.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;

/** An upload token the server knows: the messages keep its salted hash, so the file can be found again. */
final class TokenHandler {
    TokenHandler(MediaOperations operations) {
    }

    final void onToken(MediaGroup group, String token) {
        String hash = UploadTokenHasher.getInstance().hashToken(token);
        for (MediaMessage message : group.messages) {
            message.fileHash = hash;
        }
    }
}
