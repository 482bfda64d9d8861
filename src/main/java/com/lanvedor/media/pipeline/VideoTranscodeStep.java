/*
 * Listener step that starts a video transcode of the job's source file as soon as a doodle
 * arrives. It creates a new .mp4 output file and submits a VideoTranscodeTask whose result,
 * progress and failures all flow back into the session. Unlike ImageTranscodeStep, there is no
 * loading stage before the task.
 */
package com.lanvedor.media.pipeline;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.cache.MediaTaskListener;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.transcode.VideoTranscodeTask;
import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.MediaFileUtils;
import com.lanvedor.util.Preconditions;

import java.io.File;

public final class VideoTranscodeStep implements MediaTaskListener {
    private final UploadState mediaJob;
    private final TranscodeParams params;
    private final MediaType client;
    private final MediaPipelineHub transcodeService;
    private final TranscodeSession session;

    public VideoTranscodeStep(MediaPipelineHub service, TranscodeParams transcodeParams,
                              UploadState mediaJob, MediaType mediaType,
                              TranscodeSession session) {
        this.transcodeService = service;
        this.params = transcodeParams;
        this.mediaJob = mediaJob;
        this.client = mediaType;
        this.session = session;
    }

    @Override
    public final void onDoodle(final Doodle shape) {
        MediaPipelineHub hub = transcodeService;
        TranscodeParams params = this.params;
        UploadState mediaJob = this.mediaJob;
        MediaType client = this.client;
        TranscodeSession session = this.session;
        // Kind byte 3 matches the executor queue used in submitTranscode below; the file width
        // comes from the params.
        File outFile = MediaFileUtils.createFile(hub.context.application, hub.fileStore, ".mp4", (byte) 3, params.width, 3);
        // The source file is passed through Preconditions.checkNotNull; the trim range, cancel
        // flag and group flag come straight from the params.
        VideoTranscodeTask task = new VideoTranscodeTask(mediaJob, client,
                new VideoTranscodeResultHandler(hub, mediaJob, params, session),
                session.progressReporter, session.failureReporter, Preconditions.checkNotNull(params.file), outFile,
                params.trimFrom, params.trimTo, shape, params.cancelled, params.isGroup);
        hub.executor.submitTranscode(task, (byte) 3);
    }
}
