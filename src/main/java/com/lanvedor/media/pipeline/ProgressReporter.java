/*
 * Puts each progress value reported by a transcode task onto the owning session's progress queue.
 */
package com.lanvedor.media.pipeline;

public final class ProgressReporter {
    private final TranscodeSession session;

    ProgressReporter(TranscodeSession session) {
        this.session = session;
    }

    public final void reportProgress(final int progress) {
        this.session.progressQueue.enqueue(progress);
    }
}
