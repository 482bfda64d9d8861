/*
 * Lays out a VideoTimelineView whose track is 600 px wide between two 12 dp handles, for a 60 s
 * clip. It then drives the view with synthetic touch drags and records the TrimListener callbacks
 * in order. The test covers dragging the end handle, narrowing with setMaxTrim, and a start handle
 * stopped at the end.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTimelineViewTest {

    /**
     * A drag is one down at from, one move to to, and an up at to. y = 20 lies inside the 40 px
     * height.
     */
    private static void drag(VideoTimelineView view, float from, float to) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 20, 0));
    }

    @Test
    public void draggingHandlesTrimsAndReportsTheRange() {
        VideoTimelineView view = new VideoTimelineView(RuntimeEnvironment.getApplication());
        // The 12 dp handle width in pixels.
        float handle = 12 * view.getResources().getDisplayMetrics().density;
        // The width is two handles plus 600 px of track, so each track pixel stands for 60000 /
        // 600 = 100 ms.
        view.layout(0, 0, (int) (2 * handle) + 600, 40);
        // trimEnd equal to duration makes the whole clip the starting selection.
        view.duration = 60000;
        view.trimEnd = 60000;
        final List<String> events = new ArrayList<>();
        view.setTrimListener(new VideoTimelineView.TrimListener() {
            @Override
            public void onTrimStart() {
                events.add("start");
            }

            @Override
            public void onTrimChanged(long start, long end) {
                events.add(start + "-" + end);
            }

            @Override
            public void onTrimEnd() {
                events.add("end");
            }
        });

        // end handle from the right edge to the middle of the track
        drag(view, handle + 600 + handle / 2, handle + 300);
        // a 10 s limit narrows the selection from its start
        view.setMaxTrim(10000);
        // the start handle dragged past the end stops at the end
        drag(view, handle / 2, handle + 450);

        // The end handle moved to handle + 300 is 300 px, or 300 × 100 = 30000 ms, giving
        // "0-30000". setMaxTrim(10000) reports "0-10000" without start or end events. Dragging the
        // start handle to handle + 450 (45000 ms) stops at the end, giving "10000-10000".
        assertEquals("[start, 0-30000, end, 0-10000, start, 10000-10000, end]", events.toString());
        assertEquals(10000, view.trimStart);
        assertEquals(10000, view.trimEnd);
    }
}
