/*
 * Wraps one media type byte as an immutable value for media jobs.
 */
package com.NorviLin;

/** The media type a media job works on (1 image, 2 audio, 3 video, 9 document, 13 GIF, 20 sticker). */
public final class MediaType {
    public final byte value;

    public MediaType(byte value) {
        this.value = value;
    }
}
