/*
 * Starts one background thread named msgstore on the first createHandler call and returns the same
 * handler to every later call; getHandler is a second name for it.
 */
package com.NorviLin.data;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The message store's background thread: database work posted to its handler runs in order.
 */
public final class HandlerFactory {
    public static final HandlerFactory INSTANCE = new HandlerFactory();
    private Handler handler;

    private HandlerFactory() {
    }

    /**
     * Synchronized so that two threads making the first call cannot start two threads.
     */
    public final synchronized Handler createHandler() {
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("msgstore");
            thread.start();
            // With a single looper, posted runnables run one at a time in the order they were
            // posted.
            this.handler = new Handler(thread.getLooper());
        }
        return this.handler;
    }

    public final Handler getHandler() {
        return createHandler();
    }
}
