/*
 * Holds only the callback through which a message's loaded media file is delivered, together with
 * a flag marking a stale copy.
 */
package com.NorviLin;

/** How a message's loaded media reaches its row. */
public final class MediaLoader {
    private MediaLoader() {
    }

    public interface Callback {
        /** isStaleMedia: the file is an older copy than the message names. */
        void onLoaded(MediaResult mediaResult, boolean isStaleMedia);
    }
}
