/*
 * Immutable value object for a media job's inputs: it describes the source file, its size and
 * format, where the file came from, and how it should be handled. Every field is final and is set
 * only in the constructor. The constructor does no checks, so a null file, format or string is
 * stored as given. MediaJobSpec.create is the builder shown here.
 */
package com.lanvedor.media.jobs;

import com.lanvedor.media.MediaFormat;

import java.io.File;

public final class MediaJobParams {
    public final byte mediaType;
    public final int firstScanLength;
    public final File file;
    public final long length;
    public final MediaFormat mediaInfo;
    public final String sourceTag;
    public final String sourceUrl;
    public final int width;
    public final boolean streamable;
    public final String directPath;
    public final boolean encrypted;

    public MediaJobParams(byte mediaType, int firstScanLength, File file,
                          long length, MediaFormat mediaInfo, String sourceTag, String sourceUrl,
                          int width, boolean streamable, String directPath, boolean encrypted) {
        this.mediaType = mediaType;
        this.firstScanLength = firstScanLength;
        this.file = file;
        this.length = length;
        this.mediaInfo = mediaInfo;
        this.sourceTag = sourceTag;
        this.sourceUrl = sourceUrl;
        this.width = width;
        this.streamable = streamable;
        this.directPath = directPath;
        this.encrypted = encrypted;
    }
}
