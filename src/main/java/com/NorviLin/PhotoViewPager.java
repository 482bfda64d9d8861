/*
 * Lets a photo page keep a drag instead of the pager turning pages. Before the pager decides
 * whether to intercept a touch, it asks the registered listener about the touch point. A reply of
 * 3 leaves the whole gesture to the page.
 */
package com.NorviLin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Pager of photos that leaves a drag to the page when the page asks for it (a zoomed photo pans). */
public class PhotoViewPager extends ViewPager {
    public interface OnInterceptTouchListener {
        /** 3 when the page keeps the drag in both directions, 0 when the pager may take it. */
        int onInterceptTouch(float x, float y);
    }

    private OnInterceptTouchListener interceptListener;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no listener, or any reply other than 3 (including 0), the pager applies its normal
        // paging check.
        if (interceptListener != null && interceptListener.onInterceptTouch(event.getX(), event.getY()) == 3) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
