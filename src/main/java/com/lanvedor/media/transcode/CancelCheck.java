/*
 * Inverts ProgressListener.shouldTranscode: a null file, or an .mp4 of 16 MiB or less, skips its
 * transcode, and anything else does not.
 */
package com.lanvedor.media.transcode;

import java.io.File;

/** Whether a media job can skip its transcode for a file, asked of the transcode decision. */
public final class CancelCheck {
    private final ProgressListener listener;

    public CancelCheck(ProgressListener listener) {
        this.listener = listener;
    }

    public final boolean skips(File file) {
        return !listener.shouldTranscode(file);
    }
}
