/*
 * Immutable record of a file and its facts; name, length and hash come from the caller rather than
 * from the file, so they hold whatever values were passed.
 */
package com.lanvedor.media.transcode;

import java.io.File;

/** The file a transcode worked on: name, length and hash. */
public final class TranscodeMetrics {
    public final File file;
    public final String name;
    public final long length;
    public final String hash;

    public TranscodeMetrics(File file, String name, long length, String hash) {
        this.file = file;
        this.name = name;
        this.length = length;
        this.hash = hash;
    }
}
