/*
 * A CoordinatorLayout behavior that feeds touches to a lazily made ViewDragHelper. The helper's
 * callback moves the child only vertically and reports the drag fraction to listener. On release,
 * a fraction at or above dismissThreshold calls onDismiss; below it, the helper animates the view
 * back to where the drag began. swipeEnabled gates both interception and capture.
 */
package com.NorviLin;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view up or down; let go past dismissThreshold of its height and listener
 * dismisses the screen, otherwise the view settles back.
 */
public class VerticalSwipeDismissBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public interface OnDismissListener {
        void onDismiss();

        void onDragFractionChanged(float dragFraction);
    }

    /**
     * Created on the first intercepted touch, because ViewDragHelper.create needs the parent.
     * onTouchEvent ignores events until then.
     */
    ViewDragHelper dragHelper;
    float dismissThreshold = 0.5f;
    boolean swipeEnabled;
    OnDismissListener listener;

    private final ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        // The child's top when the drag began. Both fraction and the settle target measure from
        // it.
        private int startTop;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return swipeEnabled;
        }

        @Override
        public void onViewCaptured(View child, int pointerId) {
            startTop = child.getTop();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper treat vertical movement as a drag.
            return child.getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Any top is accepted, so the view can be dragged fully off-screen in either
            // direction.
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left locks horizontal movement.
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            if (listener != null) {
                listener.onDragFractionChanged(fraction(child));
            }
        }

        @Override
        public void onViewReleased(final View child, float xvel, float yvel) {
            // listener may be null, in which case a release past the threshold leaves the view
            // where it was dropped.
            if (fraction(child) >= dismissThreshold) {
                if (listener != null) {
                    listener.onDismiss();
                }
            } else if (dragHelper.settleCapturedViewAt(child.getLeft(), startTop)) {
                // settleCapturedViewAt returns true while movement remains. The Runnable then
                // reposts itself each animation frame until continueSettling reports it is done.
                ViewCompat.postOnAnimation(child, new Runnable() {
                    @Override
                    public void run() {
                        if (dragHelper.continueSettling(true)) {
                            ViewCompat.postOnAnimation(child, this);
                        }
                    }
                });
            }
        }

        private float fraction(View child) {
            // Example: height 400 dragged 150 down gives 0.375, and 500 down is capped at 1. A
            // zero height gives 0 instead of dividing by zero.
            return child.getHeight() == 0 ? 0f : Math.min(1f, Math.abs(child.getTop() - startTop) / (float) child.getHeight());
        }
    };

    public VerticalSwipeDismissBehavior(Context context) {
        super(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!swipeEnabled) {
            // With swiping off, touches are never intercepted, so children handle them as usual.
            return false;
        }
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, callback);
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (dragHelper == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returns true once the helper exists, so the rest of the gesture keeps arriving here.
        return true;
    }
}
