/*
 * One shared instance records, for each decoding thread, the Options of its running decode, so
 * cancelDecoding called from another thread can reach them. Thumbnail requests use the calling
 * thread's id as their group, so the same cancel call also drops that thread's pending store
 * requests.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

/** Decodes gallery pictures so that a loader thread's decode can be called off from another thread. */
public final class ImageDecoder {
    private static volatile ImageDecoder instance;
    /**
     * Weak keys let a finished thread's entry be collected. Every access to this map happens under
     * this object's lock.
     */
    private final WeakHashMap<Thread, BitmapFactory.Options> decoding = new WeakHashMap<>();

    public static ImageDecoder getInstance() {
        if (instance == null) {
            synchronized (ImageDecoder.class) {
                if (instance == null) {
                    instance = new ImageDecoder();
                }
            }
        }
        return instance;
    }

    public Bitmap decode(FileDescriptor fd, BitmapFactory.Options options) {
        Thread thread = Thread.currentThread();
        synchronized (this) {
            // The options are registered before decoding starts, so a cancel that arrives during
            // the decode finds them.
            this.decoding.put(thread, options);
        }
        try {
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } finally {
            synchronized (this) {
                // The entry is removed even when decoding throws, so a later cancel cannot reach
                // the options of a finished decode.
                this.decoding.remove(thread);
            }
        }
    }

    /** The store's thumbnail (kind 1 mini, 3 micro) of the picture or video id, in the current thread's request group. */
    public Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options, boolean video) {
        long group = Thread.currentThread().getId();
        return video ? MediaStore.Video.Thumbnails.getThumbnail(resolver, id, group, kind, options)
                : MediaStore.Images.Thumbnails.getThumbnail(resolver, id, group, kind, options);
    }

    /** Stops the thread's running decode and its pending thumbnail requests. */
    public void cancelDecoding(Thread thread, ContentResolver resolver) {
        synchronized (this) {
            BitmapFactory.Options options = this.decoding.get(thread);
            if (options != null) {
                // Asks the running decode to stop early; the decode may then return null.
                options.requestCancelDecode();
            }
        }
        // An original id of -1, with the thread's id as the group, targets every pending request
        // of that thread.
        MediaStore.Images.Thumbnails.cancelThumbnailRequest(resolver, -1, thread.getId());
        MediaStore.Video.Thumbnails.cancelThumbnailRequest(resolver, -1, thread.getId());
    }
}
