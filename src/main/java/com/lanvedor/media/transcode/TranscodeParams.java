/*
 * Immutable bundle of everything one outgoing media transcode is built from, set once in the
 * constructor with no checks, so any field may be null or zero as the caller passed it. cancelled
 * and transcoded are fixed when the object is made, so a later change to the job is not reflected
 * here. sticker and options are shared references, not copies.
 */
package com.lanvedor.media.transcode;

import com.lanvedor.stickers.Sticker;

import java.io.File;

/** What one transcode of an outgoing media file works from. */
public final class TranscodeParams {
    public final String doodleId;
    public final File file;
    public final String gifUrl;
    public final String sourceTag;
    public final String mediaName;
    public final byte mediaType;
    public final int gifAttribution;
    public final int width;
    public final long trimFrom;
    public final long trimTo;
    public final boolean isGroup;
    public final boolean cancelled;
    public final boolean transcoded;
    public final Sticker sticker;
    public final TranscodeOptions options;

    public TranscodeParams(String doodleId, File file, String gifUrl, String sourceTag, String mediaName, byte mediaType, int gifAttribution,
                           int width, long trimFrom, long trimTo, boolean isGroup, boolean cancelled, boolean transcoded, Sticker sticker,
                           TranscodeOptions options) {
        this.doodleId = doodleId;
        this.file = file;
        this.gifUrl = gifUrl;
        this.sourceTag = sourceTag;
        this.mediaName = mediaName;
        this.mediaType = mediaType;
        this.gifAttribution = gifAttribution;
        this.width = width;
        this.trimFrom = trimFrom;
        this.trimTo = trimTo;
        this.isGroup = isGroup;
        this.cancelled = cancelled;
        this.transcoded = transcoded;
        this.sticker = sticker;
        this.options = options;
    }
}
