/*
 * Draws COLORS as equal horizontal bands down its height and turns each touch into a colour and a
 * stroke size. The band under the finger gives the colour, and the horizontal distance from the
 * centre line gives the size. Every touch event reports both to the listener, and the end of a
 * gesture also reports a release.
 */
package com.NorviLin.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical colour strip: dragging along it picks the colour, dragging sideways away from it picks
 * the stroke size. The size runs from getMinSize() to four times that.
 */
public class ColorPickerView extends View {
    /**
     * Top-to-bottom band order; the starting colour is the second entry.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF2196F3, 0xFF9C27B0, 0xFF000000};

    public interface Listener {
        void onChange(float size, int color);

        void onRelease();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels converted to pixels: 8 on a density-2 screen, which gives
     * sizes from 8 to 32 and a starting size of 16.
     */
    private final float minSize;
    private Listener listener;
    private int color = COLORS[1];
    private float size;
    /** Shapes with more than one handle keep their own colours, so the picker dims its colours. */
    public boolean alphaEnabled = true;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minSize = 4 * context.getResources().getDisplayMetrics().density;
        size = 2 * minSize;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        // Clamped to the range from minSize to four times minSize.
        this.size = Math.max(minSize, Math.min(4 * minSize, size));
        invalidate();
    }

    public float getMinSize() {
        return minSize;
    }

    public void setColorPalette(int handleCount) {
        // One handle or none draws the bands at full strength; more handles dim them.
        alphaEnabled = handleCount <= 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            // Set after setColor so that it replaces each colour's own alpha: 255 is full strength
            // and 128 is half.
            paint.setAlpha(alphaEnabled ? 255 : 128);
            canvas.drawRect(0, i * cell, getWidth(), (i + 1) * cell, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would mean dividing by zero below, so such a view takes no touches.
        if (getHeight() == 0) {
            return false;
        }
        // Takes y as a fraction of the height times the band count: height 400 and y 130 give 2.6,
        // so band 2. The clamp keeps drags above or below the strip on the end bands.
        int index = (int) (event.getY() / getHeight() * COLORS.length);
        color = COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
        float away = Math.abs(event.getX() - getWidth() / 2f);
        // Each pixel off centre adds a quarter unit. With minSize 8, 40 pixels away gives 18, and
        // 100 pixels gives 33, which is clamped to 32.
        setSize(minSize + away / 4f);
        if (listener != null) {
            listener.onChange(size, color);
            int action = event.getActionMasked();
            // onRelease follows onChange on the last event, so the listener sees the final values
            // first.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onRelease();
            }
        }
        // Claims every gesture so that the later events of a drag keep coming here.
        return true;
    }
}
