/*
 * A static helper on video messages; it cannot be instantiated.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessageBase;

/** Checks on video messages. */
public final class VideoMessageUtils {
    private VideoMessageUtils() {
    }

    /** A video whose sidecar carries data can be played while it is still being fetched. */
    public static boolean hasSidecar(VideoMessageBase message) {
        // The instanceof test comes first, so other video kinds return false instead of failing
        // the cast.
        return message instanceof VideoMessage && ((VideoMessage) message).getSidecar().getData() != null;
    }
}
