/*
 * Lets a test wait for asynchronous results while driving the main looper itself.
 */
package com.NorviLin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helper: waits for a result while the app's main looper runs. */
public final class MainLooper {
    private MainLooper() {
    }

    /** The first value of result that is not null, the main looper run before each call; fails after 10 s. */
    public static <T> T await(Callable<T> result) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            // The 20 ms sleep between tries gives background threads time to progress, and any
            // exception thrown by result propagates at once.
            TimeUnit.MILLISECONDS.sleep(20);
        }
        fail("timed out");
        // fail always throws, so this return is never reached.
        return null;
    }
}
