/*
 * Draws a two-stroke chevron centred in the view whose tip height comes from a signed bend factor.
 * Each setter changes that state and calls invalidate so onDraw repaints it.
 */
package com.NorviLin.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The handle above the participant sheet: a chevron pointing up while collapsed, down while expanded, flat while
 * the sheet is being dragged or settling; the slide offset bends it in between.
 */
public class DragBottomSheetIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** -1 points down, 1 points up. */
    private float bend = 1f;
    private boolean updating;

    public DragBottomSheetIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff9e9e9e);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sheet slide offset: 0 collapsed, 1 expanded. */
    public void setOffset(float offset) {
        // Clamps offset to 0..1 and maps it linearly onto 1..-1: offset 0 gives 1 (up), 0.5 gives
        // 0 (flat), 1 gives -1 (down).
        bend = 1f - 2f * Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        bend = expanded ? -1f : 1f;
        invalidate();
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Chevron half-width is half the smaller of the half-width and the height: a 200x40 view
        // gives cx 100, cy 20, half 20.
        float half = Math.min(cx, getHeight()) / 2f;
        // With bend 1 and half 20, tip is about 6.7, so the ends sit at cy+6.7 and the apex at
        // cy-6.7, higher on screen since y grows downward; updating forces a flat line.
        float tip = updating ? 0f : bend * half / 3f;
        canvas.drawLine(cx - half, cy + tip, cx, cy - tip, paint);
        canvas.drawLine(cx, cy - tip, cx + half, cy + tip, paint);
    }
}
