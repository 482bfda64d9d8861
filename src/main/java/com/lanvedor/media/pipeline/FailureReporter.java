/*
 * Puts each error code reported by a transcode task onto the owning session's error queue.
 */
package com.lanvedor.media.pipeline;

public final class FailureReporter {
    private final TranscodeSession session;

    FailureReporter(TranscodeSession session) {
        this.session = session;
    }

    public final void reportFailure(final int error) {
        this.session.errorQueue.enqueue(error);
    }
}
