/*
 * Runs on the transcode queue under its upload config's id. transcode chooses between a plain copy
 * and cut, which remuxes the kept samples without decoding them. onDone then reports either
 * failure or 100 percent and passes a TranscodeResult to the callback. cut is static so that
 * FileTranscodeTask can reuse it for GIFs made from video.
 */
package com.lanvedor.media.transcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.NorviLin.MediaType;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.media.pipeline.FailureReporter;
import com.lanvedor.media.pipeline.ProgressReporter;
import com.lanvedor.media.upload.UploadState;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts an outgoing video to its trim range by copying the samples between trimFrom and trimTo
 * into a new MP4 (no re-encoding; the doodle is not drawn in); a GIF made of a video is cut the same way (FileTranscodeTask). Without a trim, or where the
 * platform has no codec (Robolectric), the file is copied as it is.
 */
public final class VideoTranscodeTask extends TranscodeRequest {
    private final TranscodeCallback callback;
    private final ProgressReporter progress;
    private final FailureReporter failure;
    private final long trimFromUs;
    private final long trimToUs;

    public VideoTranscodeTask(UploadState state, MediaType type, TranscodeCallback callback, ProgressReporter progress, FailureReporter failure, File input,
                              File output, long trimFrom, long trimTo, Doodle doodle, boolean skip, boolean isGroup) {
        super(state.getUploadConfig().value, input, output);
        this.callback = callback;
        this.progress = progress;
        this.failure = failure;
        // Converts milliseconds to microseconds, the unit of MediaExtractor sample times: 2000 ms
        // becomes 2,000,000 µs.
        this.trimFromUs = trimFrom * 1000L;
        this.trimToUs = trimTo * 1000L;
    }

    @Override
    protected final void transcode() throws IOException {
        // With no trim, for example both values at 0, the range is empty and the input is copied
        // unchanged.
        if (trimToUs <= trimFromUs) {
            copy();
            return;
        }
        cut(input, output, trimFromUs, trimToUs, progress);
    }

    /** Copies the samples of input between trimFromUs and trimToUs into output, a new MP4. */
    static void cut(File input, File output, long trimFromUs, long trimToUs, ProgressReporter progress) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            extractor.setDataSource(input.getPath());
            // tracks maps each extractor track index to its muxer track index; every track is
            // selected and added, so both audio and video come through.
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
            }
            // MediaMuxer needs all tracks added before start, and start called before any
            // writeSampleData.
            muxer.start();
            // Seeking to the previous sync frame makes the first written sample a key frame, so
            // the output can be decoded; that sample may start slightly before trimFromUs.
            extractor.seekTo(trimFromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // a sample is at most the largest input a track's decoder takes
            int maxSample = 0;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // A track without KEY_MAX_INPUT_SIZE is assumed to need 1 << 20 bytes, which is
                // 1,048,576.
                maxSample = Math.max(maxSample, format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            }
            ByteBuffer buffer = ByteBuffer.allocate(maxSample);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Stops at the end of the stream, where readSampleData returns a negative size, or at
            // the first sample past trimToUs; a sample exactly at trimToUs is kept.
            while ((info.size = extractor.readSampleData(buffer.clear(), 0)) >= 0 && extractor.getSampleTime() <= trimToUs) {
                info.offset = 0;
                // Times are shifted so the cut starts at 0; samples from before trimFromUs, left
                // by the sync seek, are clamped to 0.
                info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - trimFromUs);
                // Only the key-frame bit of the sample flags is passed on to the muxer.
                info.flags = extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                // Example: a trim of 2,000,000 to 12,000,000 µs and a sample at 7,000,000 give 100
                // * 5,000,000 / 10,000,000 = 50.
                progress.reportProgress((int) (100 * (extractor.getSampleTime() - trimFromUs) / (trimToUs - trimFromUs)));
                extractor.advance();
            }
            muxer.stop();
        } finally {
            // Both are released even when a step throws; the exception then reaches
            // TranscodeSelector, which passes null to onDone.
            extractor.release();
            muxer.release();
        }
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
