/*
 * Deletes a doodle draft and reports it. run only hands the work to the given executor, which
 * removes files/doodles/<id> under the application's files directory and then posts a log line
 * with the upload's job id to the handler.
 */
package com.lanvedor.media.cache;

import android.app.Application;
import android.os.Handler;

import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * A doodled media file has been transcoded with its doodle drawn in: the doodle's saved draft
 * (files/doodles/ID) is deleted on the executor, and the main thread logs it.
 */
public final class MediaNotifier implements Runnable {
    private final Handler handler;
    private final Executor executor;
    final UploadState state;
    private final String doodleId;
    private final Application application;

    public MediaNotifier(Handler handler, Executor executor, UploadState state, String doodleId, Application application) {
        this.handler = handler;
        this.executor = executor;
        this.state = state;
        this.doodleId = doodleId;
        this.application = application;
    }

    @Override
    public final void run() {
        executor.execute(() -> {
            // delete returns false when the file is missing or cannot be removed; that result is
            // only logged and never retried.
            boolean deleted = new File(new File(application.getFilesDir(), "doodles"), doodleId).delete();
            handler.post(() -> Log.i("medianotifier/doodle-done " + doodleId + " job=" + state.getUploadConfig().value + " deleted=" + deleted));
        });
    }
}
