/*
 * Sends a media group by building an UploadState for it, attaching callbacks that route its flag,
 * percent, retry and hash events back through this host, and registering it with the upload
 * manager. A type-13 media, or a type-3 media with a trim, first goes through the transcode
 * pipeline, whose result swaps the messages' file before the upload job runs. Every callback and
 * upload task runs in order on the one single-thread executor. Index collects the messages handed
 * to it as a listener, and expireMedia walks it to delete the old ones.
 */
package com.lanvedor.media;

import android.app.Application;

import com.NorviLin.AppConfig2;
import com.NorviLin.MediaGroup;
import com.NorviLin.MediaMessageFactory;
import com.NorviLin.MediaType;
import com.NorviLin.core.Clock;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.data.StoreManager;
import com.NorviLin.doodle.shape.Doodle;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.media.cache.MediaTaskListener;
import com.lanvedor.media.jobs.MediaJobSpec;
import com.lanvedor.media.jobs.TranscodeJob;
import com.lanvedor.media.jobs.UploadJob;
import com.lanvedor.media.pipeline.ImageTranscodeStep;
import com.lanvedor.media.pipeline.MediaPipelineHub;
import com.lanvedor.media.pipeline.TranscodeSession;
import com.lanvedor.media.pipeline.VideoTranscodeStep;
import com.lanvedor.media.processing.TranscodedFile;
import com.lanvedor.media.stats.MediaJobId;
import com.lanvedor.media.stats.TranscodeCache;
import com.lanvedor.media.transcode.ProgressListener;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.media.upload.MediaJobEventBuilder;
import com.lanvedor.media.upload.UploadManager;
import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.ValueListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Sends media groups (a trimmed video or a GIF transcoded first, then the upload, then the messages) and keeps the index of sent media, whose
 * messages and files it deletes once they are older than the expiry age.
 */
public final class MediaHost {
    /**
     * volatile so the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile MediaHost instance;
    public final Metrics metrics = new Metrics();
    public final Clock clock;
    public final Store store;
    public final Index index = new Index();
    /**
     * One thread, so upload-state callbacks, transcode results and upload tasks submitted here run
     * in submission order and never at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MediaOperations operations;
    private final UploadManager uploads;

    MediaHost(Clock clock, StoreManager storeManager, UploadManager uploads) {
        this.clock = clock;
        this.store = new Store(storeManager);
        this.operations = new MediaOperations(storeManager);
        this.uploads = uploads;
    }

    /**
     * The first call builds the host from the Clock, StoreManager and MediaMessageFactory
     * singletons; once instance is set, later calls skip the lock.
     */
    public static MediaHost getInstance() {
        if (instance == null) {
            synchronized (MediaHost.class) {
                if (instance == null) {
                    instance = new MediaHost(Clock.getInstance(), StoreManager.getInstance(), MediaMessageFactory.getInstance().uploadManager);
                }
            }
        }
        return instance;
    }

    /** Uploads the group's file; its messages are stored and sent once the upload is done. */
    public final void send(MediaGroup group) {
        // The group's media job uuid keys the state with the upload manager and tags the log
        // lines.
        MediaJobId id = new MediaJobId(MediaGroup.getMediaJob(group).mediaJobUuid);
        MediaJobSpec spec = MediaJobSpec.create(MediaStorage.getInstance(), group, AppConfig2.getInstance(), ProgressListener.getInstance());
        UploadState state = new UploadState(id, spec, new MediaJobEventBuilder(AppInfo.getInstance(), FieldStatsLogger.getInstance(), TranscodeCache.getInstance(), id, false));
        // All four listeners deliver on executor and are attached before the state is registered
        // or any job is submitted, so events from the running job find them in place.
        state.addFlagListener(new BooleanResultCallback(this, group), executor);
        state.percentCounts.addListener(new CountResultCallback(this, group), executor);
        state.retryCounts.addListener(new AtomicCountCallback(this, group), executor);
        state.addHashListener(new UploadTokenCallback(this, group), executor);
        uploads.register(id, state, new HandleResultCallback(this, group));
        Log.i("mediahost/send " + id.value + " messages=" + group.messages.size());
        // && binds tighter than ||, so type 13 always transcodes and type 3 only with trimTo above
        // zero; for example, type 3 with trimTo 0 goes straight to upload.
        if (spec.transcodeParams.mediaType == 13 || spec.transcodeParams.mediaType == 3 && spec.transcodeParams.trimTo > 0) {
            transcode(group, state);
            return;
        }
        // With no transcode, the upload job is built from the spec's params and runs on the
        // executor.
        executor.submit(MediaMessageFactory.getInstance().createMediaUploadTask(new UploadJob(spec.params, state, uploads, group.getMessage().sourceTag)));
    }

    /**
     * Runs the media through the pipeline first: a video is cut to its trim by the type-3 transcode, a GIF goes through the
     * type-13 file transcode, each step started with the media's doodle (its draft in files/doodles). The result replaces the
     * file in the messages and is what is uploaded (a TranscodeJob).
     */
    private void transcode(final MediaGroup group, final UploadState state) {
        MediaPipelineHub hub = MediaPipelineHub.instance;
        // The options come from the state, so the session, the step and the MediaType all share
        // the same params.
        TranscodeParams params = state.buildTranscodeOptions();
        MediaType type = new MediaType(params.mediaType);
        TranscodeSession session = new TranscodeSession(params, type);
        // Added before the step starts, so the result is heard. On success the state gets the new
        // file and every message points at it with its new length. The upload is submitted either
        // way, and after a failure the messages keep the file they had.
        session.resultQueue.addListener(result -> {
            if (result.success) {
                state.postResult(new TranscodedFile(result.file));
                for (MediaMessage message : group.messages) {
                    message.mediaData.file = result.file;
                    message.fileSize = result.file.length();
                }
            }
            executor.submit(MediaMessageFactory.getInstance().createMediaUploadTask(new TranscodeJob(state.buildUploadParams(), state, uploads, group.getMessage().sourceTag)));
        }, executor);
        // Type 13 takes the image step and any other type the video step; the two constructors
        // take state and params in a different order.
        MediaTaskListener step = params.mediaType == 13 ? new ImageTranscodeStep(hub, state, params, session, type) : new VideoTranscodeStep(hub, params, state, type, session);
        Doodle doodle = null;
        // With no doodle id, the step starts with null.
        if (params.doodleId != null) {
            Application application = hub.context.application;
            try {
                doodle = new Doodle();
                // The draft is read whole as UTF-8 and loaded on the calling thread. An unreadable
                // or malformed draft is logged, and the step runs without a doodle instead of
                // failing the send.
                doodle.load(new String(Files.readAllBytes(new File(new File(application.getFilesDir(), "doodles"), params.doodleId).toPath()), StandardCharsets.UTF_8),
                        application, null, null);
            } catch (IOException | JSONException e) {
                Log.e("mediahost/doodle " + params.doodleId, e);
                doodle = null;
            }
        }
        // Nothing transcodes before this call starts the step.
        step.onDoodle(doodle);
    }

    /** Deletes the indexed media messages, with their files, that are older than maxAgeMs. */
    public final void expireMedia(long maxAgeMs) {
        // The cut-off is now minus maxAgeMs: now 1000000 with maxAgeMs 600000 selects messages
        // stamped before 400000. The list is a copy, so the callbacks may change the index while
        // it is walked.
        final List<MediaMessage> old = index.olderThan(clock.now() - maxAgeMs);
        for (MediaMessage message : old) {
            new DeleteMessageCallback(this, message).accept(null);
        }
        // One RemoveAllCallback for the whole batch runs after the per-message ones, and its
        // runnable logs the count. It runs even for an empty list and then logs removed=0.
        new RemoveAllCallback(this, old, () -> Log.i("mediahost/expire removed=" + old.size())).accept(null);
    }

    /** The message store as media sees it: removing a message deletes its file too. */
    public static final class Store {
        private final StoreManager manager;

        Store(StoreManager manager) {
            this.manager = manager;
        }

        /**
         * position only goes to the log; the manager gets the message itself.
         */
        public final void remove(MediaMessage message, int position) {
            Log.i("mediahost/store/remove " + message.key + " position=" + position);
            manager.delete(message);
        }
    }

    /** The sent media messages, in the order they were sent. */
    public static final class Index implements ValueListener<MediaMessage> {
        /**
         * Guarded by the instance lock that every method takes.
         */
        private final List<MediaMessage> messages = new ArrayList<>();

        @Override
        public final synchronized void accept(MediaMessage message) {
            // contains uses equals, so a message handed over twice is kept once.
            if (!messages.contains(message)) {
                messages.add(message);
            }
        }

        /** Removes the message at position, or wherever it is when position is -1. */
        public final synchronized void remove(MediaMessage message, int position) {
            // remove(int) drops the element at that index and throws past the end. With -1,
            // remove(Object) drops the first equal element, or nothing if none is equal.
            if (position >= 0) {
                messages.remove(position);
            } else {
                messages.remove(message);
            }
        }

        /**
         * Strictly older: a message stamped exactly at time stays. A new list is returned, empty
         * when nothing matches.
         */
        final synchronized List<MediaMessage> olderThan(long time) {
            List<MediaMessage> old = new ArrayList<>();
            for (MediaMessage message : messages) {
                if (message.timestamp < time) {
                    old.add(message);
                }
            }
            return old;
        }
    }

    /** Counts media events by kind (6: expired) and logs each with its value, e.g. the age in ms. */
    public static final class Metrics {
        /**
         * One slot per event kind; event must be 0 to 15, or the array access in record throws.
         */
        private final int[] counts = new int[16];

        public final synchronized void record(Message2 message, int event, int count, long value, boolean log) {
            // Totals grow for the life of the instance; value only goes to the log.
            counts[event] += count;
            if (log) {
                Log.i("mediahost/metrics event=" + event + " total=" + counts[event] + " value=" + value + " " + message.key);
            }
        }
    }
}
