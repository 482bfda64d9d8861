/*
 * Wraps each request in the Runnable that TranscodeSelector builds and hands it to the keyed
 * executor, which keys the work by request id.
 */
package com.lanvedor.media.transcode;

import com.lanvedor.media.KeyedTaskExecutor;
import com.lanvedor.media.upload.UploadState;

import java.util.concurrent.ThreadPoolExecutor;

/** Runs transcode requests on its executor, one at a time per request id (the media job's id). */
public final class TranscodeQueue extends KeyedTaskExecutor<String, TranscodeRequest, Runnable> {
    private final TranscodeSelector selector;

    public TranscodeQueue(TranscodeSelector selector, ThreadPoolExecutor executor) {
        super(executor);
        this.selector = selector;
    }

    @Override
    public final Runnable createTask(TranscodeRequest request) {
        return selector.select(request);
    }

    /** Whether a transcode of the job is queued or running here. */
    public final boolean enqueue(UploadState state) {
        // Only looks the job up and never adds it. The key is the upload config value that both
        // task classes pass as their id, so it matches a job's own transcode.
        return contains(state.getUploadConfig().value);
    }
}
