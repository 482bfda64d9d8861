/*
 * Handles a VideoTranscodeTask's result. When the transcode succeeded and the params carry a
 * doodle id, it adds a MediaNotifier for the job to the cache upload queue. It then hands the
 * result to the session either way.
 */
package com.lanvedor.media.pipeline;

import android.app.Application;

import com.lanvedor.media.cache.MediaNotifier;
import com.lanvedor.media.cache.UploadQueue;
import com.lanvedor.media.transcode.TranscodeCallback;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.transcode.TranscodeResult;
import com.lanvedor.media.upload.UploadState;

final class VideoTranscodeResultHandler implements TranscodeCallback {
    private final UploadState mediaJob;
    private final TranscodeParams params;
    private final MediaPipelineHub service;
    private final TranscodeSession session;

    @Override
    public final void onResult(TranscodeResult metrics) {
        MediaPipelineHub hub = service;
        UploadState mediaJob = this.mediaJob;
        TranscodeParams params = this.params;
        TranscodeSession session = this.session;
        if (metrics.success) {
            UploadQueue queue = hub.cacheStore;
            String tag = params.doodleId;
            Application application = hub.context.application;
            // Without a doodle id no notifier is queued, even when the transcode succeeded.
            if (tag != null) {
                queue.add(new MediaNotifier(queue.handler, queue.executor, mediaJob, tag, application));
            }
        }
        // Always reached, so failed results also reach the session's result queue.
        session.onResult(metrics);
    }

    VideoTranscodeResultHandler(MediaPipelineHub service, UploadState mediaJob, TranscodeParams transcodeParams, TranscodeSession session) {
        this.service = service;
        this.mediaJob = mediaJob;
        this.params = transcodeParams;
        this.session = session;
    }
}
