/*
 * Decides from its sidecar and transfer state whether a video message can stream.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.media.VideoMessageBase;

/** Checks on messages before they are shown. */
public final class MessageChecks {
    private MessageChecks() {
    }

    /** A video streams when it has a sidecar and its file has not come in whole. */
    public static boolean canStream(VideoMessageBase message) {
        // The null check comes before the transferred read, so a video with no mediaData never
        // streams.
        return VideoMessageUtils.hasSidecar(message) && message.mediaData != null && !message.mediaData.transferred;
    }
}
