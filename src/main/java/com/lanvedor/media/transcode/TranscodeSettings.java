/*
 * Adds firstScanLength to a result; success still depends only on whether the file is null.
 */
package com.lanvedor.media.transcode;

import java.io.File;

/** A transcode result that also sets how many bytes of the output a progressive first scan takes. */
public final class TranscodeSettings extends TranscodeResult {
    public final int firstScanLength;

    public TranscodeSettings(File file, int firstScanLength) {
        super(file);
        this.firstScanLength = firstScanLength;
    }
}
