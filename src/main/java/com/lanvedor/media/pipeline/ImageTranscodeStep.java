/*
 * Listener step that reacts to a delivered doodle by asking the hub's GifLoader to load the job's
 * GIF source from its file, URL and attribution. Along with the load request it hands over a
 * FileTranscodeDispatcher that carries the doodle, session and media type. The later transcode of
 * the loaded file therefore uses this same doodle and reports into this same session.
 */
package com.lanvedor.media.pipeline;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.cache.MediaTaskListener;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.upload.UploadState;

public final class ImageTranscodeStep implements MediaTaskListener {
    private final UploadState mediaJob;
    private final TranscodeParams params;
    private final MediaType client;
    private final MediaPipelineHub transcodeService;
    private final TranscodeSession session;

    public ImageTranscodeStep(MediaPipelineHub mediaPipelineHub,
                              UploadState resource2,
                              TranscodeParams transcodeParams, TranscodeSession session,
                              MediaType mediaType) {
        this.transcodeService = mediaPipelineHub;
        this.mediaJob = resource2;
        this.params = transcodeParams;
        this.session = session;
        this.client = mediaType;
    }

    @Override
    public final void onDoodle(final Doodle doodle) {
        // A new dispatcher is built on each call, so each one holds the doodle from its own call.
        FileTranscodeDispatcher fileTranscodeFailure = new FileTranscodeDispatcher(transcodeService, session, params, mediaJob, client, doodle);
        transcodeService.mediaProcessor.loadGif(mediaJob, params.file, params.gifUrl, params.gifAttribution, fileTranscodeFailure);
    }
}
