/*
 * Records where and when a single finger goes down, pauses playback for the press and schedules
 * the overlay to hide after 500 ms. A finger lifting resumes playback, and a cancelled gesture
 * resumes and shows the overlay. It always returns false, so the event is not consumed and click
 * handling still sees it.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

final class ContentTouchListener implements View.OnTouchListener {
    private final StatusPlaybackHost host;
    private final PointF downPoint;
    private final AtomicLong downTime;

    ContentTouchListener(StatusPlaybackHost host, PointF downPoint, AtomicLong downTime) {
        this.host = host;
        this.downPoint = downPoint;
        this.downTime = downTime;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        StatusPlaybackHost host = this.host;
        PointF downPoint = this.downPoint;
        AtomicLong downTime = this.downTime;
        if (host.isTouchDisabled()) {
            return false;
        }
        // Multi-finger events skip the down and up bookkeeping, leaving pinch handling to the
        // content view.
        if (motionEvent.getPointerCount() == 1) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(motionEvent.getX(), motionEvent.getY());
                    downTime.set(SystemClock.elapsedRealtime());
                    host.pausePlayback();
                    host.currentItem.onTouchDown();
                    // runs if the finger is still down after half a second
                    host.handler.removeCallbacks(host.hideOverlayRunnable);
                    // The removeCallbacks just before keeps at most one hide pending when presses
                    // come in quick succession.
                    host.handler.postDelayed(host.hideOverlayRunnable, 500L);
                    break;
                case MotionEvent.ACTION_UP:
                    // The up point overwrites the down point, so click handling sees where the
                    // finger lifted.
                    downPoint.set(motionEvent.getX(), motionEvent.getY());
                    host.resumePlayback();
                    break;
            }
        }
        // Checked for any pointer count, so a cancelled pinch also resumes playback and shows the
        // overlay.
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            host.resumePlayback();
            host.showOverlay();
        }
        return false;
    }
}
