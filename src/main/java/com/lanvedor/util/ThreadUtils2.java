/*
 * Tells whether the calling thread is the one running the main Looper.
 */
package com.lanvedor.util;

import android.os.Looper;

public final class ThreadUtils2 {
    private ThreadUtils2() {
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
