/*
 * Decides what a tap on the playback area does, using the down time and point recorded at touch
 * down. A press held over 300 ms only resumes playback. Otherwise a tap on an expandable caption
 * toggles it, pausing while it is open. A tap elsewhere first collapses an open caption, then
 * offers the tap to the current content, and only if the content declines does it navigate back or
 * forward or resume. Each path past the long-press check ends by showing the overlay.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

final class ContentClickListener implements View.OnClickListener {
    private final StatusPlaybackHost host;
    private final PointF downPoint;
    private final View clickView;
    private final AtomicLong downTime;

    ContentClickListener(StatusPlaybackHost host, AtomicLong downTime, PointF downPoint, View clickView) {
        this.host = host;
        this.downTime = downTime;
        this.downPoint = downPoint;
        this.clickView = clickView;
    }

    @Override
    public final void onClick(View view) {
        StatusPlaybackHost host = this.host;
        AtomicLong downTime = this.downTime;
        PointF downPoint = this.downPoint;
        View clickView = this.clickView;
        if (host.isTouchDisabled()) {
            return;
        }
        // a long press is not a tap
        if (SystemClock.elapsedRealtime() - downTime.get() > 300) {
            host.resumePlayback();
            return;
        }
        // The down point's y is compared with the caption container's top: a point above it is on
        // the media, not on the caption.
        if (!host.captionView.expandable || downPoint.y < host.captionContainer.getTop()) {
            if (host.captionView.expanded) {
                host.resumePlayback();
                host.captionView.setExpanded(false);
                // The caption background follows the caption's visibility after each expand or
                // collapse.
                host.captionBackground.setVisibility(host.captionView.getVisibility());
            } else if (!host.content.onTap(downPoint.x, downPoint.y)) {
                // a tap beyond the left sixth of the view counts as forward
                boolean forward = downPoint.x > ((float) (clickView.getWidth() / 6));
                // Example: on a 1080-pixel-wide view the split is 1080 / 6 = 180 (integer
                // division), so x = 200 gives forward with 9 and 5, and x = 100 gives 8 and 4.
                int direction = forward ? 9 : 8;
                int navigation = forward ? 5 : 4;
                if (host.controller.canNavigate(forward, direction, navigation)) {
                    host.navigate(direction);
                } else {
                    host.resumePlayback();
                }
            }
        } else {
            if (host.captionView.expanded) {
                host.resumePlayback();
                host.captionView.setExpanded(false);
            } else {
                host.pausePlayback();
                host.captionView.setExpanded(true);
            }
            host.captionBackground.setVisibility(host.captionView.getVisibility());
        }
        host.showOverlay();
    }
}
