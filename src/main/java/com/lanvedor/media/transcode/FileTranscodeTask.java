package com.lanvedor.media.transcode;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.pipeline.FailureReporter;
import com.lanvedor.media.pipeline.ProgressReporter;
import com.lanvedor.media.upload.UploadState;

import java.io.File;

/**
 * Turns a loaded GIF into the file that is sent. No GIF-to-MP4 encoder is written, so the GIF
 * itself is copied through on every device (TranscodeRequest.transcode).
 */
public final class FileTranscodeTask extends TranscodeRequest {
    private final TranscodeCallback callback;
    private final ProgressReporter progress;
    private final FailureReporter failure;

    public FileTranscodeTask(UploadState state, MediaType type, TranscodeCallback callback, ProgressReporter progress, FailureReporter failure, File output,
                             long trimFrom, long trimTo, Doodle doodle, boolean skip, File input) {
        super(state.getUploadConfig().value, input, output);
        this.callback = callback;
        this.progress = progress;
        this.failure = failure;
    }

    @Override
    protected final void onDone(File result) {
        if (result == null) {
            failure.reportFailure(1);
        } else {
            progress.reportProgress(100);
        }
        callback.onResult(new TranscodeResult(result));
    }
}
