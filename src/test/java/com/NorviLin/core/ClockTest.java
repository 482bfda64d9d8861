/*
 * Checks that Clock keeps an offset between local and server time: a server time set one hour
 * ahead makes now() run an hour ahead and makes toLocal() take that hour off server stamps.
 */
package com.NorviLin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private static final long HOUR = 3_600_000L;

    @Test
    public void serverTimeSkewCorrectsNowAndToLocal() {
        Clock clock = Clock.getInstance();
        clock.setServerTime(System.currentTimeMillis() + HOUR);
        long expected = System.currentTimeMillis() + HOUR;
        // A one-second tolerance, because the system clock moves between the two reads.
        assertTrue(Math.abs(clock.now() - expected) < 1000L);
        assertEquals(clock.now(), clock.currentTimeMillis(), 1000L);
        long serverStamp = 10 * HOUR;
        // With the server an hour ahead, a server stamp of 10 hours maps to 9 hours local time.
        assertEquals(serverStamp - HOUR, clock.toLocal(serverStamp), 1000L);
        assertEquals(clock.toLocal(serverStamp), clock.adjustTime(serverStamp));

        long skewBefore = clock.now() - System.currentTimeMillis();
        // A server time of zero leaves the stored skew unchanged, as the next assertion checks.
        clock.setServerTime(0L);
        assertEquals(skewBefore, clock.now() - System.currentTimeMillis(), 1000L);
    }
}
