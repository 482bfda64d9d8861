/*
 * Wraps a byte-array AsyncTask in a Runnable, so it can be posted and then handed to the handler's
 * fieldStatsLogger for execution.
 */
package com.NorviLin;

import android.os.AsyncTask;

/** Starts a receive-path task on the handler's background executor (AsyncTasks start on the main thread). */
final class TaskLauncher implements Runnable {
    private final IncomingMessageHandler handler;
    private final AsyncTask<Void, Void, byte[]> task;

    TaskLauncher(IncomingMessageHandler handler, AsyncTask<Void, Void, byte[]> task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        // The task is executed when run is called, not when it is constructed; an AsyncTask can
        // only be executed once.
        handler.fieldStatsLogger.execute(task);
    }
}
