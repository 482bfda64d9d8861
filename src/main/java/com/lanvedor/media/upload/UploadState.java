/*
 * Holds the shared state of one media upload job. Each stage publishes values into SignalQueue
 * slots (transcoded file, hash, retry count, progress, metrics) while other parts read the latest
 * value or subscribe through the add-listener methods or the ValueListener views; clearAll empties
 * every slot. buildTranscodeOptions and buildUploadParams merge the latest transcoded file and
 * transcode result into the original MediaJobSpec, returning the original objects when there is
 * nothing to merge. tryClaim hands ownership to a single caller.
 */
package com.lanvedor.media.upload;

import com.NorviLin.MessageStatsReporter;
import com.lanvedor.media.MediaFormat;
import com.lanvedor.media.jobs.MediaJobParams;
import com.lanvedor.media.jobs.MediaJobSpec;
import com.lanvedor.media.queue.SignalQueue;
import com.lanvedor.media.processing.MediaAnalysis;
import com.lanvedor.media.processing.TranscodeProgress;
import com.lanvedor.media.processing.TranscodedFile;
import com.lanvedor.media.stats.MediaJobId;
import com.lanvedor.media.transcode.TranscodeMetrics;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.transcode.TranscodeResult;
import com.lanvedor.media.transcode.TranscodeSettings;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ValueListener;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadState {
    private final MediaJobEventBuilder eventBuilder;
    public boolean isDone;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean completed = new AtomicBoolean();
    private final AtomicBoolean claimed = new AtomicBoolean();
    /**
     * retryCount is private and reached through setRetryCount and addRetryListener; retryCounts is
     * a separate public queue.
     */
    public final SignalQueue<AtomicInteger> retryCounts = new SignalQueue();
    public final SignalQueue<TranscodedFile> transcodeResults = new SignalQueue();
    private final SignalQueue<Integer> retryCount = new SignalQueue();
    public final SignalQueue<TranscodeResult> transcodeListeners = new SignalQueue();
    public final SignalQueue<Integer> percentCounts = new SignalQueue();
    public final SignalQueue<TranscodeMetrics> resultListeners = new SignalQueue();
    private final SignalQueue<Boolean> flagEvents = new SignalQueue();
    public final SignalQueue<MediaAnalysis> progressEvents = new SignalQueue();
    public final SignalQueue<Integer> bitrateEvents = new SignalQueue();
    public final SignalQueue<TranscodeProgress> progressListeners = new SignalQueue();
    /**
     * Each view is the same object as the queue it names, typed as ValueListener.
     */
    public final ValueListener<TranscodeMetrics> resultListenable = resultListeners;
    public final ValueListener<Integer> percentListenable = percentCounts;
    public final ValueListener<Boolean> flagListenable = flagEvents;
    public final ValueListener<MediaAnalysis> progressListenable = progressEvents;
    public final ValueListener<Integer> bitrateListenable = bitrateEvents;
    public final Object lock = new Object();
    private final SignalQueue<String> hashListeners = new SignalQueue();
    /**
     * null means no hash yet: isHashMissing tests it and buildUploadParams then uses the path
     * "optimistic". postHash feeds hashListeners and leaves this field alone.
     */
    public volatile String uploadHash;
    /**
     * When true, buildUploadParams drops the source url, source tag and media info.
     */
    public boolean useOriginal = false;
    public final MediaJobId mediaStats;
    public final MediaJobSpec uploadRequest;

    public UploadState(MediaJobId mediaStats, MediaJobSpec request, MediaJobEventBuilder eventBuilder) {
        this.uploadRequest = request;
        this.mediaStats = mediaStats;
        this.eventBuilder = eventBuilder;
        MediaJobEventBuilder event = this.eventBuilder;
        // The transcode params' media type becomes the event type, and together with width as size
        // it picks the key reuse type.
        byte mediaType = request.transcodeParams.mediaType;
        int mediaSize = request.transcodeParams.width;
        event.event.type = (long) mediaType;
        event.keyReuseType = MessageStatsReporter.mapReceiptType(mediaType, mediaSize, false);
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount.set(retryCount);
    }

    public final void postResult(TranscodedFile newResult) {
        this.transcodeResults.set(newResult);
    }

    public final void addTranscodeListener(ValueListener<TranscodeResult> listener) {
        this.transcodeListeners.addListener(listener, null);
    }

    public final void addHashListener(ValueListener<String> listener, Executor executor) {
        this.hashListeners.addListener(listener, executor);
    }

    public final void postHash(String hash) {
        this.hashListeners.set(hash);
    }

    /**
     * compareAndSet makes this return true for exactly one caller, even across threads.
     */
    public final boolean tryClaim() {
        return this.claimed.compareAndSet(false, true);
    }

    public final void addRetryListener(ValueListener<Integer> listener, Executor executor) {
        this.retryCount.addListener(listener, executor);
    }

    public final boolean isHashMissing() {
        return this.uploadHash == null;
    }

    public final MediaJobEventBuilder getJob() {
        return Preconditions.checkNotNull(this.eventBuilder);
    }

    public final void addFlagListener(ValueListener<Boolean> listener, Executor executor) {
        this.flagEvents.addListener(listener, executor);
    }

    /**
     * Without a transcoded file the request's params are returned as they are; with one, a copy
     * points at the transcoded file and has true in the slot after cancelled.
     */
    public final TranscodeParams buildTranscodeOptions() {
        TranscodeParams params = this.uploadRequest.transcodeParams;
        TranscodedFile result = this.transcodeResults.get();
        if (result == null) {
            return params;
        }
        return new TranscodeParams(params.doodleId, result.file, params.gifUrl, params.sourceTag, params.mediaName, params.mediaType, params.gifAttribution, params.width, params.trimFrom, params.trimTo, params.isGroup, params.cancelled, true, params.sticker, params.options);
    }

    public final void addProgressListener(ValueListener<TranscodeProgress> listener, Executor executor) {
        this.progressListeners.addListener(listener, executor);
    }

    /**
     * Merges the latest transcoded file, transcode result, hash and useOriginal into the request's
     * params, returning the same object when nothing changed.
     */
    public final MediaJobParams buildUploadParams() {
        MediaJobParams oldParams = this.uploadRequest.params;
        String directPath = this.uploadHash != null ? this.uploadHash : "optimistic";
        TranscodedFile result = this.transcodeResults.get();
        TranscodeResult state = this.transcodeListeners.get();
        boolean clearMediaInfo = this.useOriginal;
        File file = oldParams.file;
        String newSourceUrl = oldParams.sourceUrl;
        String sourceTag = oldParams.sourceTag;
        long newSrcSize = oldParams.length;
        int firstScanLength = oldParams.firstScanLength;
        MediaFormat mediaInfo = oldParams.mediaInfo;
        String newDirectPath = oldParams.directPath;
        boolean rebuild = true;
        MediaFormat newMediaInfo = null;
        boolean modified;

        // A transcoded file other than the original replaces the file and its length and clears
        // the source url and tag.
        if (result != null && !result.file.equals(file)) {
            file = result.file;
            newSrcSize = result.length;
            newSourceUrl = null;
            sourceTag = null;
            modified = true;
        } else {
            modified = false;
        }

        // Only a TranscodeSettings result carries a first scan length to take over.
        if (state instanceof TranscodeSettings) {
            firstScanLength = ((TranscodeSettings) state).firstScanLength;
            modified = true;
        }

        // With useOriginal the new params carry no media info.
        if (clearMediaInfo) {
            newSourceUrl = null;
            sourceTag = null;
            modified = true;
        } else {
            newMediaInfo = mediaInfo;
        }

        // A new direct path always forces new params; otherwise only other changes do
        if (directPath.equals(oldParams.directPath)) {
            directPath = newDirectPath;
            rebuild = modified;
        }

        if (rebuild) {
            // Media type, width, streamable and encrypted always come from the old params.
            return new MediaJobParams(oldParams.mediaType, firstScanLength, file, newSrcSize, newMediaInfo, newSourceUrl, sourceTag, oldParams.width, oldParams.streamable, directPath, oldParams.encrypted);
        }
        return oldParams;
    }

    public final TranscodeResult getTranscodeState() {
        return this.transcodeListeners.get();
    }

    public final TranscodeProgress getProgress() {
        return this.progressListeners.get();
    }

    public final MediaJobId getUploadConfig() {
        return Preconditions.checkNotNull(this.mediaStats);
    }

    /**
     * Empties all eleven queues; uploadHash, the atomic flags, useOriginal and the event builder
     * keep their values.
     */
    public final void clearAll() {
        this.hashListeners.clear();
        this.transcodeResults.clear();
        this.retryCounts.clear();
        this.retryCount.clear();
        this.percentCounts.clear();
        this.resultListeners.clear();
        this.transcodeListeners.clear();
        this.flagEvents.clear();
        this.progressEvents.clear();
        this.bitrateEvents.clear();
        this.progressListeners.clear();
    }
}
