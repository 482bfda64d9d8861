/*
 * Forwards messages at debug, info, warning and error levels to android.util.Log under one fixed
 * tag, so all the app's output can be filtered together.
 */
package com.lanvedor.util;

/**
 * The app's log, written under one tag; messages name their area first, e.g. "msgstore/add/...".
 */
public final class Log {
    private static final String TAG = "NorviLin";

    private Log() {
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void i(String message, Throwable t) {
        android.util.Log.i(TAG, message, t);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void w(String message, Throwable t) {
        android.util.Log.w(TAG, message, t);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }

    public static void e(Throwable t) {
        // A throwable given without a message is logged at error level as its full stack trace
        // text.
        android.util.Log.e(TAG, android.util.Log.getStackTraceString(t));
    }
}
