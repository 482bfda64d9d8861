/*
 * Gathers everything one transcode produces into four SignalQueues: results, progress values,
 * output-file metrics and error codes. The callback and the two reporters built here are what
 * tasks and handlers are given, so all of them write into this session's queues.
 */
package com.lanvedor.media.pipeline;

import com.NorviLin.MediaType;
import com.lanvedor.media.queue.SignalQueue;
import com.lanvedor.media.transcode.TranscodeCallback;
import com.lanvedor.media.transcode.TranscodeMetrics;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.transcode.TranscodeResult;

public final class TranscodeSession {
    public final SignalQueue<TranscodeResult> resultQueue = new SignalQueue<>();
    public final SignalQueue<Integer> progressQueue = new SignalQueue<>();
    public final SignalQueue<TranscodeMetrics> outputQueue = new SignalQueue<>();
    public final SignalQueue<Integer> errorQueue = new SignalQueue<>();
    /**
     * Method reference to onResult, for use wherever a TranscodeCallback is required.
     */
    public final TranscodeCallback callback = this::onResult;
    public final ProgressReporter progressReporter = new ProgressReporter(this);
    public final FailureReporter failureReporter = new FailureReporter(this);
    private final TranscodeParams params;
    public final MediaType client;

    public TranscodeSession(TranscodeParams params, MediaType client) {
        this.params = params;
        this.client = client;
    }

    public final void onResult(TranscodeResult result) {
        this.resultQueue.enqueue(result);
    }
}
