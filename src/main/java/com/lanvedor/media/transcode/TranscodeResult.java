/*
 * success is derived from the file alone, so a null file always means failure; TranscodeSettings
 * extends this class.
 */
package com.lanvedor.media.transcode;

import java.io.File;

/** How a transcode ended: its output file, or none when it failed. */
public class TranscodeResult {
    public final File file;
    public final boolean success;

    public TranscodeResult(File file) {
        this.file = file;
        this.success = file != null;
    }
}
