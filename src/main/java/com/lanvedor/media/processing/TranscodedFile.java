/*
 * Pairs a file with its length, read once in the constructor, so later writes to the file leave
 * length unchanged.
 */
package com.lanvedor.media.processing;

import java.io.File;

/** A transcode's output file and its length. */
public final class TranscodedFile {
    public final File file;
    public final long length;

    public TranscodedFile(File file) {
        this.file = file;
        this.length = file.length();
    }
}
