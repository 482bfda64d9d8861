/*
 * onRetry gives up once retries reaches MAX_RETRIES and reports whether it did.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.Log;

/** After MAX_RETRIES failed upload attempts the group gives up: its messages are not sent. */
final class IntegerHandler {
    static final int MAX_RETRIES = 3;

    IntegerHandler(MediaOperations operations) {
    }

    /** true once the group has given up. */
    final boolean onRetry(MediaGroup group, Integer retries) {
        // retries must not be null, since this comparison unboxes it. A value of 2 returns false
        // and changes nothing; 3 or more clears transferring on every message and logs the job's
        // uuid.
        if (retries < MAX_RETRIES) {
            return false;
        }
        for (MediaMessage message : group.messages) {
            message.mediaData.transferring = false;
        }
        Log.w("mediaoperations/gave-up " + MediaGroup.getMediaJob(group).mediaJobUuid + " retries=" + retries);
        return true;
    }
}
