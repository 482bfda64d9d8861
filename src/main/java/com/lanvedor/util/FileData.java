/*
 * Returns the given media data, or a new empty MediaData when it is null, so callers need no null
 * check.
 */
package com.lanvedor.util;

import com.lanvedor.MediaData;

/** Access to a media message's file state. */
public final class FileData {
    private FileData() {
    }

    /** The message's media data; a message that has none yet gets an empty one (no file). */
    public static MediaData getMediaData(MediaData mediaData) {
        return mediaData != null ? mediaData : new MediaData();
    }
}
