/*
 * Holds the shared services that the pipeline steps and handlers reach through it: app context,
 * data directory, stats logger, GIF loader, transcode executors and the cache upload queue.
 * process offers one job to three queues and reports whether any of them accepted it.
 */
package com.lanvedor.media.pipeline;

import com.NorviLin.DataDirectory;
import com.NorviLin.TranscodeExecutors;
import com.NorviLin.core.AppComponent;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.media.cache.UploadQueue;
import com.lanvedor.media.gif.GifLoader;
import com.lanvedor.media.upload.UploadState;

import java.io.File;
import java.util.UUID;

public class MediaPipelineHub {
    public final AppComponent context;
    public final DataDirectory fileStore;
    public final FieldStatsLogger fieldStats;
    final GifLoader mediaProcessor;
    public final TranscodeExecutors executor;
    public final UploadQueue cacheStore;
    public static volatile MediaPipelineHub instance;

    public MediaPipelineHub(AppComponent core, DataDirectory dataDirectory, FieldStatsLogger fieldStats,
                            GifLoader mediaProcessor, TranscodeExecutors executor, UploadQueue cacheStore) {
        this.context = core;
        this.fileStore = dataDirectory;
        this.fieldStats = fieldStats;
        this.mediaProcessor = mediaProcessor;
        this.executor = executor;
        this.cacheStore = cacheStore;
    }

    /**
     * priority picks only the executor queue; the cache queue and the GIF loader are offered the
     * job regardless.
     */
    public final boolean process(UploadState mediaJob, byte priority) {
        // Non-short-circuit OR so that every queue is offered the job
        return this.executor.getQueueFor(priority).enqueue(mediaJob) | this.cacheStore.enqueue(mediaJob) | this.mediaProcessor.submit(mediaJob);
    }

    /**
     * Each call picks a new random UUID name ending in .jpg and resolves it against the data
     * directory.
     */
    public final File newTempFile() {
        return this.fileStore.resolve(UUID.randomUUID().toString() + ".jpg");
    }
}
