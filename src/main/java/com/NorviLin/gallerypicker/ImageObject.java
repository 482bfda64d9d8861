/*
 * Opens the item's file read-only, samples it down through BitmapDecoder and rotates the result by
 * the stored orientation. Two items are equal when their URIs are.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/** Gallery picture item, the twin of VideoObject: decoded from its file and turned upright by the store's orientation. */
public final class ImageObject extends MediaItem {
    private final int orientation;

    ImageObject(MediaRoot root, ContentResolver resolver, long id, int index, Uri uri, String path, String mimeType, long dateTaken, int orientation) {
        super(root, resolver, id, index, uri, path, mimeType, dateTaken);
        this.orientation = orientation;
    }

    @Override
    public Bitmap getThumbnail(int size) {
        // The pixel limit is twice the size squared, so a size of 200 allows 80000 pixels.
        return getVideoThumbnail(size, size * size * 2);
    }

    /** The picture sampled down to about size, from at most maxPixels pixels; null when its file cannot be read. */
    @Override
    public Bitmap getVideoThumbnail(int size, int maxPixels) {
        try {
            // A missing file is logged and gives null, which callers must handle.
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return BitmapDecoder.rotate(BitmapDecoder.decodeFromDescriptor(size, maxPixels, null, null, fd), orientation);
        } catch (FileNotFoundException e) {
            Log.e("Image", "no file " + path, e);
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageObject && getUri().equals(((ImageObject) other).getUri());
    }

    @Override
    public int hashCode() {
        // Hashing the URI string gives equal hashes for equal URIs, as equals requires.
        return getUri().toString().hashCode();
    }

    @Override
    public int getType() {
        return 0;
    }
}
