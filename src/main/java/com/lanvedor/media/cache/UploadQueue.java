/*
 * Runs added notifiers one by one on a single background thread, in the order they were added, and
 * tracks each in a list until it has run, so enqueue can tell whether one is still pending for an
 * upload. handler is bound to the main looper.
 */
package com.lanvedor.media.cache;

import android.os.Handler;
import android.os.Looper;

import com.lanvedor.media.upload.UploadState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs the notifiers of finished doodled transcodes, in order, off the main thread. */
public final class UploadQueue {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Executor executor = Executors.newSingleThreadExecutor();
    private final List<MediaNotifier> pending = new ArrayList<>();

    public final void add(final MediaNotifier notifier) {
        synchronized (pending) {
            pending.add(notifier);
        }
        executor.execute(() -> {
            notifier.run();
            synchronized (pending) {
                pending.remove(notifier);
            }
        });
    }

    /** Whether a notifier for the upload is still waiting here. */
    public final boolean enqueue(UploadState state) {
        synchronized (pending) {
            for (MediaNotifier notifier : pending) {
                // Only reads the list and matches by identity; it adds nothing.
                if (notifier.state == state) {
                    return true;
                }
            }
        }
        return false;
    }
}
