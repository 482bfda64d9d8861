/*
 * Holds the fields of one media-store row, set once in the constructor and never changed, and
 * serves them through the ThumbnailSource getters. Subclasses supply the video thumbnail and can
 * reach the owning MediaRoot, the resolver, the row id and the row's position. The size is not
 * stored: getSize reads the file's length on disk at each call.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

/** One row of the device's media store, at index in its MediaRoot. */
public abstract class MediaItem implements ThumbnailSource {
    protected final MediaRoot root;
    protected final ContentResolver resolver;
    protected final long id;
    protected final int index;
    protected final String path;
    private final Uri uri;
    private final String mimeType;
    private final long dateTaken;

    protected MediaItem(MediaRoot root, ContentResolver resolver, long id, int index, Uri uri, String path, String mimeType, long dateTaken) {
        this.root = root;
        this.resolver = resolver;
        this.id = id;
        this.index = index;
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
    }

    /** A thumbnail of about size, decoded from at most maxPixels pixels. */
    public abstract android.graphics.Bitmap getVideoThumbnail(int size, int maxPixels);

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public long getSize() {
        // File.length() gives 0 for a file that no longer exists, so a stale path also reports 0
        // rather than failing.
        return this.path == null ? 0L : new File(this.path).length();
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    @Override
    public long getDateTaken() {
        return this.dateTaken;
    }
}
