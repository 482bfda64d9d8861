package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;

/** The device's videos (optionally of one bucket), newest first, read from the media store. */
public final class MediaRoot implements MediaSource {
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN};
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
            this.cursor.close();
        }
        this.cursor = this.resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                this.bucketId == null ? null : MediaStore.Video.Media.BUCKET_ID + "=?", this.bucketId == null ? null : new String[]{this.bucketId},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public synchronized ThumbnailSource getItem(int index) {
        if (this.cursor == null || !this.cursor.moveToPosition(index)) {
            return null;
        }
        long id = this.cursor.getLong(0);
        return new VideoObject(this, this.resolver, id, index, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                this.cursor.getString(1), this.cursor.getString(2), this.cursor.getLong(3));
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
        this.resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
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
