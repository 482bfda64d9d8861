/*
 * Receives the file handed to it by GifLoader.loadGif (see ImageTranscodeStep). It records metrics
 * for that file when the load succeeded, then schedules a FileTranscodeTask that writes a new .mp4
 * file. The task's result goes through FileTranscodeResultHandler, and its progress and failures
 * go through the session's reporters. Every outcome therefore ends up in the same
 * TranscodeSession.
 */
package com.lanvedor.media.pipeline;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.transcode.FileTranscodeTask;
import com.lanvedor.media.transcode.TranscodeMetrics;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;

public final class FileTranscodeDispatcher {
    private final MediaPipelineHub service;
    private final TranscodeParams params;
    private final MediaType client;
    private final TranscodeSession session;
    private final UploadState mediaJob;
    private final Doodle doodle;

    FileTranscodeDispatcher(MediaPipelineHub mediaPipelineHub,
                            TranscodeSession transcodeSession, TranscodeParams transcodeParams,
                            UploadState resource2, MediaType mediaType, Doodle transformers) {
        this.service = mediaPipelineHub;
        this.session = transcodeSession;
        this.params = transcodeParams;
        this.mediaJob = resource2;
        this.client = mediaType;
        this.doodle = transformers;
    }

    public final void onOutputFile(File outputFile, boolean success) {
        MediaPipelineHub hub = service;
        TranscodeSession session = this.session;
        TranscodeParams params = this.params;
        UploadState mediaJob = this.mediaJob;
        MediaType client = this.client;
        Doodle doodle = this.doodle;
        // Metrics (file, name, length and path hash) are queued only when the load succeeded and
        // produced a file. The task below is scheduled either way, even when outputFile is null.
        if (success && outputFile != null) {
            TranscodeMetrics metrics = new TranscodeMetrics(outputFile, outputFile.getName(), outputFile.length(),
                    MediaFileUtils.computeHash(outputFile.getAbsolutePath()));
            session.outputQueue.enqueue(metrics);
        }
        // The output file gets an .mp4 suffix, kind byte 13 and the job's width; byte 13 also
        // selects the executor queue in submitTranscode below.
        File outFile = MediaFileUtils.createFile(hub.context.application, hub.fileStore, ".mp4", (byte) 13, params.width, 3);
        FileTranscodeTask task = new FileTranscodeTask(mediaJob, client,
                new FileTranscodeResultHandler(hub, mediaJob, params, session),
                session.progressReporter, session.failureReporter, outFile,
                params.trimFrom, params.trimTo, doodle, params.cancelled, outputFile);
        hub.executor.submitTranscode(task, (byte) 13);
    }
}
