/*
 * Runs on the transcode queue under the upload config's id. It either cuts the input to its trim
 * range or copies it, then reports through progress, failure and the callback.
 */
package com.lanvedor.media.transcode;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.pipeline.FailureReporter;
import com.lanvedor.media.pipeline.ProgressReporter;
import com.lanvedor.media.upload.UploadState;

import java.io.File;
import java.io.IOException;

/**
 * Turns a loaded GIF into the file that is sent. No GIF-to-MP4 encoder is written: a GIF made of a video is cut to its trim
 * as a video is (VideoTranscodeTask.cut), anything else is copied through (TranscodeRequest.transcode).
 */
public final class FileTranscodeTask extends TranscodeRequest {
    private final TranscodeCallback callback;
    private final ProgressReporter progress;
    private final FailureReporter failure;
    private final long trimFromUs;
    private final long trimToUs;

    public FileTranscodeTask(UploadState state, MediaType type, TranscodeCallback callback, ProgressReporter progress, FailureReporter failure, File output,
                             long trimFrom, long trimTo, Doodle doodle, boolean skip, File input) {
        super(state.getUploadConfig().value, input, output);
        this.callback = callback;
        this.progress = progress;
        this.failure = failure;
        // Trims arrive in milliseconds and are kept in microseconds for the extractor: 1500 ms
        // becomes 1,500,000 µs.
        this.trimFromUs = trimFrom * 1000L;
        this.trimToUs = trimTo * 1000L;
    }

    @Override
    protected final void transcode() throws IOException {
        // An empty or reversed range, such as both trims at 0, means no trim, so the input is
        // copied as it is.
        if (trimToUs <= trimFromUs) {
            copy();
            return;
        }
        VideoTranscodeTask.cut(input, output, trimFromUs, trimToUs, progress);
    }

    @Override
    protected final void onDone(File result) {
        // TranscodeSelector passes null when transcode or copy threw; the callback hears about
        // success and failure alike, with success false on failure.
        if (result == null) {
            failure.reportFailure(1);
        } else {
            progress.reportProgress(100);
        }
        callback.onResult(new TranscodeResult(result));
    }
}
