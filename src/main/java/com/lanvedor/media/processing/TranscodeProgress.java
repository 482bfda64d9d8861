/*
 * An immutable value carrying one percent reading.
 */
package com.lanvedor.media.processing;

/** A running transcode's progress, in percent. */
public final class TranscodeProgress {
    public final int percent;

    public TranscodeProgress(int percent) {
        this.percent = percent;
    }
}
