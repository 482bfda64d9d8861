/*
 * Holds one handler bound to the main looper, created when the class initializes, so anything
 * posted to it runs on the main thread.
 */
package com.NorviLin.data;

import android.os.Handler;
import android.os.Looper;

/** Hands out the handler of the main thread. */
public final class MainThreadFactory {
    public static final MainThreadFactory instance = new MainThreadFactory();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
