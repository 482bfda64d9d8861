/*
 * The immutable result of scanning an outgoing file, holding only whether the file needs a
 * transcode.
 */
package com.lanvedor.media.processing;

/** What a scan of an outgoing file found: whether it must be transcoded before upload. */
public final class MediaAnalysis {
    public final boolean requiresTranscode;

    public MediaAnalysis(boolean requiresTranscode) {
        this.requiresTranscode = requiresTranscode;
    }
}
