/*
 * Draws a fixed-height thumb whose top follows the attached RecyclerView's scroll fraction, and
 * turns touches on this view into scrollBy calls on that list. setRecyclerView must be called
 * first. Until then onDraw draws nothing and touches are refused. A scroll listener redraws the
 * thumb each time the list scrolls.
 */
package com.NorviLin.gallerypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fast-scroll thumb along the right edge of a grid: it follows the grid's scroll position, and
 * dragging it scrolls the grid to the same fraction of its content.
 */
public class RecyclerFastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbHeight;
    private RecyclerView recyclerView;

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, e.g. 144 px at density 3.
        thumbHeight = 48 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0x80808080);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
    }

    private float fraction() {
        // Scrollable distance is content height minus visible height. E.g. range 3000 and extent
        // 1000 give 2000, and offset 500 then yields 0.25. Zero or less means everything fits, so
        // the fraction stays 0 instead of dividing by zero.
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        // The thumb travels over the view height minus its own height, so at fraction 1 its bottom
        // meets the view's bottom.
        float top = fraction() * (getHeight() - thumbHeight);
        canvas.drawRoundRect(0, top, getWidth(), top + thumbHeight, getWidth() / 2f, getWidth() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is no taller than the thumb, the divisor below would be zero or negative.
        if (recyclerView == null || getHeight() <= thumbHeight) {
            return false;
        }
        // Centers the thumb under the finger and clamps to 0..1. E.g. height 1144, thumb 144 and
        // touch y 572 give (572 - 72) / 1000 = 0.5.
        float target = Math.max(0, Math.min(1, (event.getY() - thumbHeight / 2) / (getHeight() - thumbHeight)));
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // scrollBy takes a delta, so the current offset is subtracted from the target offset.
        recyclerView.scrollBy(0, Math.round(target * range) - recyclerView.computeVerticalScrollOffset());
        invalidate();
        return true;
    }
}
