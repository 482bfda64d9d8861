/*
 * Holds the mime type and pixel size an upload declares; the only way to build one is of, which
 * takes width and height from the given media data.
 */
package com.lanvedor.media;

import com.lanvedor.MediaData;

/** What an upload tells the server about its file: mime type and pixel size. */
public final class MediaFormat {
    public final String mimeType;
    public final int width;
    public final int height;

    private MediaFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public static MediaFormat of(MediaData data, String mimeType) {
        return new MediaFormat(mimeType, data.width, data.height);
    }
}
