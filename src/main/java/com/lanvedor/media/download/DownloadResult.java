/*
 * An immutable pair of the written file and the milliseconds from the download's start to its
 * completion.
 */
package com.lanvedor.media.download;

import java.io.File;

/** A finished download: the decrypted file and how long it took. */
public final class DownloadResult {
    public final File file;
    public final long durationMs;

    public DownloadResult(File file, long durationMs) {
        this.file = file;
        this.durationMs = durationMs;
    }
}
