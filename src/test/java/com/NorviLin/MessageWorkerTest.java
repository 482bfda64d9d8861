/*
 * Checks MessageWorker's main-thread scheduling under Robolectric's paused looper. Posted and
 * delayed tasks wait until the looper is idled or its clock advanced, and removeCallbacks cancels
 * by the same Runnable instance. execute runs its task at once when called on the main thread, and
 * showToast's text reaches the toast shadow.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NorviLin.core.AppComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageWorkerTest {
    private final MessageWorker worker = MessageWorker.getInstance();
    /**
     * Records task names in run order, so each assertion checks both which tasks ran and their
     * order.
     */
    private final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh AppComponent over the test application is installed before each test.
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postedWorkRunsOnMainLooperAndRemovedWorkDoesNot() {
        worker.post(() -> ran.add("posted"));
        // The Runnable is kept in a variable because removeCallbacks matches by that same
        // instance; a new lambda with the same body would not be removed.
        Runnable removed = () -> ran.add("removed");
        worker.postDelayed(removed, 1000L);
        worker.postDelayed(() -> ran.add("delayed"), 1000L);
        worker.removeCallbacks(removed);
        // Nothing has run yet, not even the undelayed post, because the main looper has not been
        // idled.
        assertTrue(ran.isEmpty());

        ShadowLooper.idleMainLooper();
        assertEquals(List.of("posted"), ran);
        // Advancing the clock by one second runs the remaining 1000 ms task, but the removed one
        // stays cancelled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("posted", "delayed"), ran);
    }

    @Test
    public void executeOnMainThreadRunsAtOnceAndToastShows() {
        // On the test's main thread, execute runs the task before returning, with no looper idling
        // needed.
        worker.execute(() -> ran.add("now"));
        assertEquals(List.of("now"), ran);
        worker.showToast("saved", 0);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
