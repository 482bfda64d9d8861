/*
 * Checks the debounce in ViewClickListener. A subclass that overrides onClicked gets only the
 * first of two immediate clicks. Once the main looper's clock has moved on by DEBOUNCE_MS, a
 * further click goes through.
 */
package com.lanvedor.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewClickListenerTest {
    @Test
    public void aliasOverrideIsCalledOnceAndQuickSecondClickIsDropped() {
        AtomicInteger clicks = new AtomicInteger();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                clicks.incrementAndGet();
            }
        });
        view.performClick();
        view.performClick();
        // The second performClick comes with no time passing on the looper clock, so it falls
        // inside the debounce window and is dropped.
        assertEquals(1, clicks.get());

        // Advances Robolectric's main looper clock by exactly DEBOUNCE_MS, which the test expects
        // to be enough for the next click to count.
        ShadowLooper.idleMainLooper(ViewClickListener.DEBOUNCE_MS, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks.get());
    }
}
