/*
 * Runs queued media jobs one at a time on its own single thread and keeps the queued and running
 * ones in a list, so submit can tell whether an upload already has a job here.
 */
package com.lanvedor.media;

import com.lanvedor.media.upload.UploadState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs media jobs one after another in the background. */
public abstract class MediaLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<MediaJob> pending = new ArrayList<>();

    protected final void enqueue(final MediaJob job) {
        synchronized (pending) {
            pending.add(job);
        }
        // The job leaves the list in finally, so even a job that throws stops being reported by
        // submit.
        executor.execute(() -> {
            try {
                job.run();
            } finally {
                synchronized (pending) {
                    pending.remove(job);
                }
            }
        });
    }

    /** Whether a job for the upload is queued or running here. */
    public final boolean submit(UploadState state) {
        synchronized (pending) {
            for (MediaJob job : pending) {
                // Matches by identity: a different UploadState object for the same upload is not
                // found.
                if (job.getState() == state) {
                    return true;
                }
            }
        }
        return false;
    }
}
