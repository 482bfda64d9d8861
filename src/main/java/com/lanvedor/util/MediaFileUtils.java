/*
 * Reads facts about media files that are prepared for sending: extensions from MIME types, SHA-256
 * hashes, the types of picked content, down-sampled bitmaps, EXIF rotation, video frames,
 * thumbnails, durations and video metadata. Each MediaMetadataRetriever is created per call and
 * released in a finally block through release, so a failed read still frees it. Metadata strings
 * go through parseLong, which turns missing or malformed values into 0. VideoDetails adds to
 * MediaInfo's width and height and decides whether a video has to be re-encoded.
 */
package com.lanvedor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.NorviLin.ConnectionManager;
import com.NorviLin.DataDirectory;
import com.lanvedor.MediaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/** Reading media files: type, size, rotation, video frames and details, extension and hash. */
public final class MediaFileUtils {
    /** Longer side of a video thumbnail. */
    private static final int VIDEO_THUMBNAIL_SIZE = 512;
    /** Videos are sent at this longer side at most. */
    private static final int MAX_VIDEO_DIMENSION = 640;

    private MediaFileUtils() {
    }

    /**
     * The file extension for a MIME type ("image/jpeg" gives "jpg"); a type the system does not
     * know gives its subtype ("video/x-foo" gives "x-foo"), and no type gives "bin".
     */
    public static String getExtension(String mimeType) {
        // isEmpty covers both null and "", so each gives "bin".
        if (TextUtils.isEmpty(mimeType)) {
            return "bin";
        }
        // Types are compared in lowercase and without parameters: "Image/JPEG; q=1" becomes
        // "image/jpeg".
        String type = mimeType.toLowerCase(Locale.US).trim();
        int params = type.indexOf(';');
        if (params >= 0) {
            type = type.substring(0, params).trim();
        }
        switch (type) {
            // image/jpeg always maps to "jpg", whatever extension MimeTypeMap lists first for it.
            case "image/jpeg":
                return "jpg";
            default:
                String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                if (known != null) {
                    return known;
                }
                // Only lowercase letters, digits, dot, plus and minus are kept. With no slash,
                // indexOf gives -1 and the whole type is used, so "foo bar" gives "foobar".
                String subtype = type.substring(type.indexOf('/') + 1).replaceAll("[^a-z0-9.+-]", "");
                return subtype.isEmpty() ? "bin" : subtype;
        }
    }

    /** Base64 (no wrap) of the SHA-256 of the file's bytes; null when it cannot be read. */
    public static String computeHash(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // The file is fed to the digest in 8 KB chunks, so a large video is hashed without
            // being read into memory whole.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // A SHA-256 digest is 32 bytes, which encodes to 44 characters; NO_WRAP keeps them on
            // one line.
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.w("mediafile/hash cannot read " + path, e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch marks a state that cannot
            // occur rather than an error a caller could recover from.
            throw new AssertionError(e);
        }
    }

    /** The mime type of a picked file, as its provider or else its extension tells; null when unknown. */
    public static String getMimeType(Context context, Uri uri) {
        // The provider's type comes first; without it the type is guessed from the URI's
        // extension, so ".../clip.MP4" gives "video/mp4".
        String mimeType = context.getContentResolver().getType(uri);
        return mimeType != null ? mimeType : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US));
    }

    /** The media type of a picked file: 1 image, 3 video, 0 anything else. */
    public static byte getFileType(Context context, Uri uri) {
        String mimeType = getMimeType(context, uri);
        if (mimeType == null) {
            return 0;
        }
        // Only the top-level type is checked, so "image/gif" also gives 1.
        return mimeType.startsWith("image/") ? (byte) 1 : mimeType.startsWith("video/") ? (byte) 3 : (byte) 0;
    }

    /** The image at uri, sampled down by powers of two while it stays at least width by height. */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int width, int height)
            throws IOException, DecodeException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header to learn the size, without allocating pixels. The
        // stream is then opened again because that pass has consumed it.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The bounds stay non-positive when the header cannot be decoded, which is how a file that
        // is not an image is caught.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new DecodeException("not an image: " + uri);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the next halving still covers the request. A 4000x3000
        // image asked for at 1000x700 gives 4: 2000x1500 and 1000x750 are large enough, but
        // 500x375 is not.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(resolver, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null rather than throwing when the pixel data cannot be decoded.
        if (bitmap == null) {
            throw new DecodeException("cannot decode " + uri);
        }
        return bitmap;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        // A null stream becomes an IOException, so callers deal with a single kind of failure.
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /** The rotation the image's EXIF orientation asks for; null when there is none to apply. */
    public static Matrix getRotationMatrix(ContentResolver resolver, Uri uri) throws IOException {
        int orientation;
        try (InputStream in = open(resolver, uri)) {
            // An image with no orientation tag reads as ORIENTATION_NORMAL and gets no matrix.
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Mirrored and transposed orientations map to 0 here, so only plain rotations produce a
        // matrix.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return matrix;
    }

    /** A frame of the video, or null when it cannot be read. */
    public static Bitmap decodeVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.w("mediafile/frame cannot read " + path, e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /** A frame of the video scaled to thumbnail size, or null. */
    public static Bitmap createVideoThumbnail(String path) {
        Bitmap frame = decodeVideoFrame(path);
        if (frame == null) {
            return null;
        }
        int longer = Math.max(frame.getWidth(), frame.getHeight());
        // A frame already 512 pixels or less on its longer side is returned unscaled.
        if (longer <= VIDEO_THUMBNAIL_SIZE) {
            return frame;
        }
        // Both sides use the same factor, which keeps the aspect ratio: a 1920x1080 frame gives a
        // scale of 0.2667 and a 512x288 thumbnail.
        float scale = (float) VIDEO_THUMBNAIL_SIZE / longer;
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                Math.round(frame.getHeight() * scale), true);
    }

    /** The length in whole seconds of the audio or video file; 0 when unknown. */
    public static int getDuration(File file) {
        if (file == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // Duration metadata is in milliseconds and integer division truncates, so 4999 ms
            // gives 4 and missing metadata gives 0.
            return (int) (parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        } catch (RuntimeException e) {
            Log.w("mediafile/duration cannot read " + file, e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /** Points mediaData at file, with the file's size and, for an image, its width and height. */
    public static void saveMediaInfo(File file, MediaData mediaData) {
        // The file and size are always set. Width and height change only when the file decodes as
        // an image; for any other file, the values already in mediaData stay.
        mediaData.file = file;
        mediaData.fileSize = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decoding only the bounds reads the header, and the bounds stay non-positive for a file
        // that is not an image.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            mediaData.width = options.outWidth;
            mediaData.height = options.outHeight;
        }
    }

    private static long parseLong(String value) {
        try {
            // A null or non-numeric value gives 0, which the callers treat as unknown.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Release failures are only logged, so the finally blocks that call this never replace the
     * result or exception of the method.
     */
    public static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            Log.w("mediafile/release", e);
        }
    }

    /** Size, length, rotation and format of a video file, read from its metadata. */
    public static class VideoDetails extends MediaInfo {
        /** Milliseconds. */
        public final long duration;
        /**
         * In degrees, as the metadata gives it; isRotated treats 90 and 270 as sideways.
         */
        public final int rotation;
        public final String mimeType;
        /**
         * True only when the metadata reports "yes"; missing metadata counts as no audio.
         */
        public final boolean hasAudio;

        /**
         * All fields are read in one retriever session. Any retriever failure becomes an
         * InvalidVideoException, and the retriever is released before the size is checked.
         */
        public VideoDetails(File file) throws InvalidVideoException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            } catch (RuntimeException e) {
                throw new InvalidVideoException("cannot read " + file, e);
            } finally {
                release(retriever);
            }
            // A file the retriever can open that reports no positive width or height is rejected.
            if (width <= 0 || height <= 0) {
                throw new InvalidVideoException("no video size in " + file, null);
            }
        }

        /** Shown on its side: width and height swap on screen. The argument is not needed. */
        public boolean isRotated(ConnectionManager unused) {
            // Example: rotation 90 on a stored 1280x720 video shows as 720x1280.
            return rotation == 90 || rotation == 270;
        }

        /**
         * Must be re-encoded before sending as mediaType: not MP4, larger than videos are sent,
         * or a GIF (13) that carries sound.
         */
        public boolean requiresTranscode(byte mediaType) {
            // Example: a 1280x720 MP4 is larger than 640 and must be re-encoded, while a 640x360
            // MP4 with no sound sent as type 13 need not be.
            return !"video/mp4".equals(mimeType) || Math.max(width, height) > MAX_VIDEO_DIMENSION
                    || (mediaType == 13 && hasAudio);
        }
    }

    /** The size of a picked image or video. */
    public static class MediaInfo {
        /**
         * In pixels; 0 until set.
         */
        public int width;
        public int height;
    }

    public static final class InvalidVideoException extends Exception {
        InvalidVideoException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final class DecodeException extends Exception {
        DecodeException(String message) {
            super(message);
        }
    }

    /** A new file in dir for media being prepared to send, named by its type, e.g. "3-UUID.mp4". */
    public static File createFile(Context context, DataDirectory dir, String extension, byte mediaType, int width, int kind) {
        // The name is the media type, a random UUID and then the extension as given, so the
        // extension must include its dot: ".mp4" gives a name such as "3-<uuid>.mp4".
        return dir.resolve(mediaType + "-" + UUID.randomUUID() + extension);
    }
}
