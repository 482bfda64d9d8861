/*
 * Describes one gallery item: a thumbnail at a requested size, plus its Uri, path, type code,
 * size, MIME type and capture time.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.net.Uri;

/** One picture or video the gallery can show: its thumbnail and what it is. */
public interface ThumbnailSource {
    Bitmap getThumbnail(int size);

    Uri getUri();

    String getPath();

    /** 0 image, 1 video. */
    int getType();

    long getSize();

    String getMimeType();

    long getDateTaken();
}
