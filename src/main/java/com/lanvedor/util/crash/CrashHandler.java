/*
 * Installs itself as the process-wide default uncaught-exception handler on the first getInstance
 * call, then logs each crash before forwarding it.
 */
package com.lanvedor.util.crash;

import com.lanvedor.util.Log;

/** The app's uncaught-exception handler: logs the crash, then hands it to the one it replaced. enabled once installed. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;
    private final Thread.UncaughtExceptionHandler previous;
    public volatile boolean enabled;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    // The previous default is captured before it is replaced, so forwarding goes
                    // to the handler that was installed before this one.
                    CrashHandler handler = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
                    Thread.setDefaultUncaughtExceptionHandler(handler);
                    handler.enabled = true;
                    // instance is published only after installation, so later callers never
                    // install a second copy.
                    instance = handler;
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("crash/uncaught in " + thread.getName(), throwable);
        // With no previous handler, the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
