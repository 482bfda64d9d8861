/*
 * Attached as a view's touch listener, it checks each event against an inset rectangle. It sets
 * the view's alpha to half while a down or move lies inside that rectangle, and back to full for
 * any other case.
 */
package com.NorviLin;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while a finger rests on it. The four fractions (left, top, right, bottom) inset
 * the area that counts as on the button, so a touch near the edge shows no feedback.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public TouchFeedbackListener(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int w = view.getWidth();
        int h = view.getHeight();
        // The fractions scale with the view's current size. Example: width 200 with left 0.1 and
        // right 0.1 means x must lie between 20 and 180.
        boolean inside = event.getX() >= w * left && event.getX() <= w * (1 - right)
                && event.getY() >= h * top && event.getY() <= h * (1 - bottom);
        int action = event.getActionMasked();
        // Up, cancel, or a move that leaves the rectangle all restore full alpha, so the button
        // never stays dimmed.
        view.setAlpha((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && inside ? 0.5f : 1f);
        // Returns false so the view still receives the event and its normal click handling runs.
        return false;
    }
}
