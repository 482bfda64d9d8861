/*
 * Argument and state guards that return their input on success so they can be used inline, or
 * throw the standard exception for the kind of check: NullPointerException for null references,
 * IllegalArgumentException for empty or rejected arguments, IllegalStateException for bad state.
 * The thread checks and fail go through checkOrLog, which throws AssertionError when
 * DebugFlags.isDebug() is true and otherwise only logs the message and returns. The two static
 * fields are switches read by the thread and startup checks.
 */
package com.lanvedor.util;

import android.text.TextUtils;
import android.view.View;

import com.NorviLin.debug.DebugFlags;

import java.util.Collection;

public final class Preconditions
{
    /**
     * Ensures that a view reference is not null.
     */
    public static <T extends View> T checkNotNull(T view)
    {
        if (view == null)
        {
            throw new NullPointerException();
        }

        return view;
    }

    /**
     * Ensures that a CharSequence reference passed as a parameter is not null, or empty.
     */
    public static <T extends CharSequence> T checkNotEmpty(T charSequence)
    {
        // TextUtils.isEmpty treats both null and zero length as empty, so a null argument gets
        // IllegalArgumentException here rather than NullPointerException, while a string of only
        // spaces passes.
        if (TextUtils.isEmpty(charSequence))
        {
            throw new IllegalArgumentException();
        }

        return charSequence;
    }

    /**
     * Ensures that an object reference passed as a parameter is not null.
     */
    public static <T> T checkNotNull(T reference)
    {
        if (reference == null)
        {
            throw new NullPointerException();
        }

        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage)
    {
        if (reference == null)
        {
            throw new NullPointerException(errorMessage);
        }

        return reference;
    }

    public static <T extends Collection> T checkNotEmpty(T collection)
    {
        if (collection == null || collection.isEmpty())
        {
            throw new IllegalArgumentException();
        }

        return collection;
    }

    /**
     * Volatile so that a write from any thread is seen by checkNotDuringStartup; both null and
     * FALSE count as not set, because that check uses Boolean.TRUE.equals.
     */
    public static volatile Boolean appStarted;
    /**
     * When true, checkBackgroundThread, and so checkNotMainThread, returns without checking;
     * checkMainThread ignores this flag.
     */
    static boolean skipThreadCheck;

    public static void checkMainThread()
    {
        checkOrLog(ThreadUtils2.isMainThread(), "should be run in ui main thread");
    }

    public static void fail(String message)
    {
        // Always fails the check: throws AssertionError when the debug flag is set, and otherwise
        // only logs the message.
        checkOrLog(false, message);
    }

    public static void checkState(boolean state)
    {
        if (!state)
        {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean state, String message)
    {
        if (!state)
        {
            throw new IllegalStateException(message);
        }
    }

    public static byte[] checkNotEmpty(byte[] buffer)
    {
        if (buffer == null || buffer.length == 0)
        {
            throw new IllegalArgumentException();
        }

        return buffer;
    }

    public static <T> T[] checkNotEmpty(T[] buffer)
    {
        if (buffer == null || buffer.length == 0)
        {
            throw new IllegalArgumentException();
        }

        return buffer;
    }

    public static void checkBackgroundThread()
    {
        if (skipThreadCheck)
        {
            return;
        }

        checkOrLog(!ThreadUtils2.isMainThread(), "should not be run in main thread");
    }

    public static void checkNotMainThread()
    {
        checkBackgroundThread();
    }

    public static void checkArgument(boolean expression)
    {
        if (!expression)
        {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message)
    {
        if (!expression)
        {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotDuringStartup()
    {
        // The error needs all three conditions at once, so when the debug flag is off this method
        // never throws.
        if (DebugFlags.isDebug() && Boolean.TRUE.equals(appStarted) && ThreadUtils2.isMainThread())
        {
            throw new AssertionError("should not be called during app startup");
        }
    }

    public static void checkOrLog(boolean expression, String message)
    {
        if (!expression)
        {
            // When the debug flag is off, execution continues after the log call, so callers must
            // not count on a failed check stopping them.
            if (DebugFlags.isDebug())
            {
                throw new AssertionError(message);
            }

            Log.e(message);
        }
    }
}
