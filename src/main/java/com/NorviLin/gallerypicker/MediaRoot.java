/*
 * Pages through one media-store query over the external files table, limited to images and videos,
 * optionally to one bucket, and sorted by date taken, newest first. The cursor is opened in the
 * constructor and reopened by refresh, and getItem turns the row at a position into a VideoObject
 * or an ImageObject. The cursor is shared state, so the methods that touch it are synchronized.
 * After release, getCount is 0 and getItem gives null until refresh runs.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

/** The device's pictures and videos (optionally of one bucket), newest first, read from the media store. */
public final class MediaRoot implements MediaSource {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * Column order matters because getItem reads the columns by position: 0 id, 1 data path, 2
     * MIME type, 3 date taken, 4 media type, 5 orientation.
     */
    private static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Images.ImageColumns.ORIENTATION};
    private static final String MEDIA = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
    private final ContentResolver resolver;
    private final String bucketId;
    private Cursor cursor;

    public MediaRoot(ContentResolver resolver, String bucketId) {
        this.resolver = resolver;
        this.bucketId = bucketId;
        refresh();
    }

    @Override
    public synchronized void refresh() {
        if (this.cursor != null) {
            // Items already handed out got their values copied from the old cursor, so closing it
            // does not change them.
            this.cursor.close();
        }
        // With a bucket, the selection adds BUCKET_ID=? and binds the id as its argument. query
        // can return null, and getCount and getItem treat that as empty.
        this.cursor = this.resolver.query(FILES, COLUMNS,
                this.bucketId == null ? MEDIA : MEDIA + " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?", this.bucketId == null ? null : new String[]{this.bucketId},
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
    }

    @Override
    public synchronized ThumbnailSource getItem(int index) {
        // moveToPosition returns false outside 0..count-1, so a negative index or one past the end
        // yields null.
        if (this.cursor == null || !this.cursor.moveToPosition(index)) {
            return null;
        }
        long id = this.cursor.getLong(0);
        if (this.cursor.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            // Videos get a uri in the video table and images a uri in the image table, both with
            // the same row id; only images get the orientation column.
            return new VideoObject(this, this.resolver, id, index, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    this.cursor.getString(1), this.cursor.getString(2), this.cursor.getLong(3));
        }
        return new ImageObject(this, this.resolver, id, index, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                this.cursor.getString(1), this.cursor.getString(2), this.cursor.getLong(3), this.cursor.getInt(5));
    }

    @Override
    public synchronized int getCount() {
        return this.cursor == null ? 0 : this.cursor.getCount();
    }

    @Override
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("bucket", this.bucketId);
        return metadata;
    }

    @Override
    public synchronized void release() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        // Passing true also reports changes to uris below the files uri.
        this.resolver.registerContentObserver(FILES, true, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        this.resolver.unregisterContentObserver(observer);
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
