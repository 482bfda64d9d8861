/*
 * Handles a FileTranscodeTask's result. When the task succeeded and the params carry a doodle id,
 * it adds a MediaNotifier for the job to the cache upload queue. In every case it then passes the
 * result to the session's result queue.
 */
package com.lanvedor.media.pipeline;

import android.app.Application;

import com.lanvedor.media.cache.MediaNotifier;
import com.lanvedor.media.cache.UploadQueue;
import com.lanvedor.media.transcode.TranscodeCallback;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.transcode.TranscodeResult;
import com.lanvedor.media.upload.UploadState;

final class FileTranscodeResultHandler implements TranscodeCallback {
    private final UploadState mediaJob;
    private final TranscodeParams params;
    private final MediaPipelineHub service;
    private final TranscodeSession session;

    @Override
    public final void onResult(TranscodeResult result) {
        MediaPipelineHub hub = service;
        UploadState mediaJob = this.mediaJob;
        TranscodeParams params = this.params;
        TranscodeSession session = this.session;
        if (result.success) {
            UploadQueue queue = hub.cacheStore;
            String tag = params.doodleId;
            Application application = hub.context.application;
            // A null doodle id skips the notifier, but the result is still passed on below.
            if (tag != null) {
                queue.add(new MediaNotifier(queue.handler, queue.executor, mediaJob, tag, application));
            }
        }
        // Runs whether or not the transcode succeeded, so the session receives every result.
        session.onResult(result);
    }

    FileTranscodeResultHandler(MediaPipelineHub service, UploadState mediaJob, TranscodeParams transcodeParams, TranscodeSession session) {
        this.service = service;
        this.mediaJob = mediaJob;
        this.params = transcodeParams;
        this.session = session;
    }
}
