/*
 * Draws a 3x3 grid of dots and turns a touch gesture into an ordered list of dots. Each touch is
 * hit-tested against every dot, and a hit is appended to the list, with a skipped middle dot
 * filled in. The listener hears start, clear, each addition and, when the finger lifts, the
 * finished pattern. onDraw reads the same list, display mode and last touch point, so every
 * handled touch ends with invalidate.
 */
package com.gb.Pattern.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad. A finger drawn over the dots selects them (a dot passed over between two
 * selected ones joins too); lifting it reports the pattern. Stealth mode draws no path.
 */
public class PatternView extends View {
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public enum DisplayMode {Correct, Wrong}

    /**
     * There is one fixed object per grid position, created once. Cell.of always returns the same
     * instance for a position, and because equals is not overridden, contains and List.equals rely
     * on that. A row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static final class Cell {
        private static final Cell[][] cells = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) cells[r][c] = new Cell(r, c);
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return cells[row][column];
        }
    }

    private final List<Cell> pattern = new ArrayList<>(9);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean stealth;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float centerX(int column) {
        // Splits the padded width into three columns and takes the middle of one: with width 300
        // and no padding, the columns sit at 50, 150 and 250.
        return getPaddingLeft() + (column + 0.5f) * (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private Cell hit(float x, float y) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // The hit zone is 1.6 times the dot radius, and the radius is a tenth of the
                // shorter side. In a 300x300 view without padding that is 48 px around centers 100
                // px apart, so there the zones do not overlap.
                if (Math.hypot(x - centerX(c), y - centerY(r)) < radius() * 1.6f) return Cell.of(r, c);
            }
        }
        return null;
    }

    private void add(Cell cell) {
        // Passing over a dot already in the pattern is ignored, so the listener only hears about
        // new dots.
        if (pattern.contains(cell)) return;
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            // Both sums are even only when the two dots are two steps apart in a straight or
            // diagonal line with a dot between them. From (0,0) to (2,2) this adds (1,1) first,
            // and from (0,0) to (0,2) it adds (0,1). Neighbours such as (0,0) and (0,1) give an
            // odd sum.
            if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
                Cell middle = Cell.of((last.row + cell.row) / 2, (last.column + cell.column) / 2);
                if (!pattern.contains(middle)) pattern.add(middle);
            }
        }
        pattern.add(cell);
        // The listener gets a copy, so it can keep the list while this one changes; a filled-in
        // middle dot arrives together with the new dot in a single call.
        if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        Cell cell = hit(touchX, touchY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts over, even if the finger lands off the dots. The pattern
                // only begins once a dot is hit, here or on a later MOVE.
                pattern.clear();
                displayMode = DisplayMode.Correct;
                if (listener != null) listener.onPatternCleared();
                if (cell != null) {
                    inProgress = true;
                    if (listener != null) listener.onPatternStart();
                    add(cell);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (cell != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) listener.onPatternStart();
                    }
                    add(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger without having hit any dot reports nothing.
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern; clearPattern also resets the mode to
                // Correct.
                inProgress = false;
                clearPattern();
                if (listener != null) listener.onPatternCleared();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1f, 0x8f, 0x6f);
        // Stealth hides both the path and the selected dots, but a Wrong pattern is always drawn
        // in full.
        boolean showPath = !stealth || displayMode == DisplayMode.Wrong;
        paint.setStrokeWidth(radius() / 3f);
        paint.setColor(color);
        if (showPath) {
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
            }
            // While drawing, a segment follows the finger from the last dot to the latest touch
            // point.
            if (inProgress && !pattern.isEmpty()) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = showPath && pattern.contains(Cell.of(r, c));
                paint.setColor(on ? color : Color.GRAY);
                // Selected dots are drawn at half the radius in the mode's color and the others at
                // a quarter in gray: 15 px and 7.5 px in a 300x300 view.
                canvas.drawCircle(centerX(c), centerY(r), on ? radius() / 2f : radius() / 4f, paint);
            }
        }
    }
}
