/*
 * Draws an edit text as a fixed row of cells, each a horizontal underline with at most one input
 * character centred above it, plus a cursor at the next empty cell. readAttributes sets sizes and
 * paints at construction. onSizeChanged turns the view's width into cell rectangles and baselines,
 * and onDraw reads those arrays, so a size change must happen before the first draw. Cells run
 * left to right, or right to left when StringResources reports an RTL locale.
 */
package com.NorviLin.payments.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;

import com.NorviLin.R;
import com.NorviLin.WaEditText;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.payments.ResourceIds;
import com.lanvedor.util.ArrayUtils;

/**
 * An EditText which renders its text in cells. Each cell consists of a bottom line and a
 * character. The control is meant for entering debit card digits; the cell count, width and
 * spacing are configurable.
 */
public class DebitCardInputText extends WaEditText {

    /**
     * Per-character advance widths of the current text; onDraw grows it to the text length before
     * Paint.getTextWidths fills one width per character.
     */
    private float [] charWidths = new float[4];
    /**
     * One zero-height rectangle per cell, built in onSizeChanged: left and right are the
     * underline's ends, and top equals bottom as its y.
     */
    private RectF [] cellRects;
    /**
     * Y of each cell's text baseline, underlineOffset above the underline.
     */
    private float [] textBaselines;
    public Paint textPaint;
    private Paint linePaint;

    private float strokeWidth = 1;
    private float cellSpacingMin = 2;
    /**
     * A negative spacing switches onSizeChanged to a layout where each gap equals one cell width.
     */
    private float cellSpacing = 24;
    /**
     * 0 means the width is derived from the view width in onSizeChanged.
     */
    private float cellWidth;
    private float cellCount = 4;
    private float underlineOffset = 8;

    private final int accentColor = getResources().getColor(R.color.accent_dark);
    private final int grayColor = getResources().getColor(R.color.payments_light_gray);

    private final StringResources abProperties;

    /**
     * Flipped on every drawCursor call, so the cursor colour alternates between accent and gray
     * from one draw to the next.
     */
    private boolean cursorVisible = false;

    public DebitCardInputText(Context context) {
        super(context);
        abProperties = StringResources.getInstance();
        readAttributes(context, null);
    }

    public DebitCardInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        abProperties = StringResources.getInstance();
        readAttributes(context, attrs);
    }

    public DebitCardInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        abProperties = StringResources.getInstance();
        readAttributes(context, attrs);
    }

    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int)(dp * (displayMetrics.densityDpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // The defaults above are in dp; they are converted first so the styled attributes below
        // fall back to pixel values.
        strokeWidth = dpToPx(strokeWidth);
        cellSpacingMin = dpToPx(cellSpacingMin);
        cellSpacing = dpToPx(cellSpacing);
        underlineOffset = dpToPx(underlineOffset);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, ResourceIds.Styleable.DebitCardInputText, 0, 0);
        try {
            strokeWidth = typedArray.getDimension(2, strokeWidth);
            cellWidth = typedArray.getDimension(0, 0);
            cellSpacing =  typedArray.getDimension(1, cellSpacing);
            underlineOffset = typedArray.getDimension(4, underlineOffset);
            // Attribute indices 0 to 4 are cell width, spacing, stroke width, cell count and
            // underline offset; a missing cell width stays 0 and is computed on layout.
            cellCount = typedArray.getInteger(3, 4);
        } finally {
            typedArray.recycle();
        }

        // Both paints copy the EditText's own paint, so they start with its typeface and settings.
        textPaint = new Paint(getPaint());
        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(accentColor);
        textPaint.setTextSize(cellWidth);
        // Removes the default EditText background so only the cell underlines show.
        setBackgroundResource(0);
        // Touches are discarded while another visible window covers this view.
        setFilterTouchesWhenObscured(true);
        setCursorVisible(true);
    }

    /**
     * Draws a vertical bar of height getTextSize centred on the canvas height, shifted right of
     * xPos by its 5 px stroke width.
     */
    private void drawCursor(Canvas canvas, float xPos) {
        float canvasHeight = canvas.getHeight();
        float textSize = getTextSize();
        float cursorStroke = 5;
        Paint cursorPaint = new Paint(getPaint());
        cursorPaint.setColor(cursorVisible ? accentColor : grayColor);
        cursorVisible = !cursorVisible;
        cursorPaint.setStrokeWidth(cursorStroke);
        xPos += cursorStroke;
        canvas.drawLine(xPos, canvasHeight/2-textSize/2, xPos,  canvasHeight/2+textSize/2, cursorPaint);
    }

    /**
     * Does not call super.onDraw, so the text appears only through the cells, and characters past
     * cellCount are not drawn at all.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence input = getText();
        int inputLength = input.length();
        charWidths = ArrayUtils.ensureFloatCapacity(charWidths, inputLength);
        getPaint().getTextWidths(input, 0, inputLength, charWidths);
        int i = 0;
        for (; i < cellCount; i++) {
            float cellOffset = cellWidth / 2;
            float charOffset = cellRects[i].left + cellOffset;
            if (inputLength > i) {
                // Centres the glyph in its cell: e.g. cell left 100, width 82 and glyph width 40
                // give x = 100 + 41 - 20 = 121.
                canvas.drawText(input, i, i + 1, charOffset - charWidths[i] / 2, textBaselines[i], textPaint);
            }
            // The cursor sits at the left edge of the first empty cell.
            if (inputLength == i && hasFocus()) {
                drawCursor(canvas, cellRects[i].left);
            }
            canvas.drawLine(cellRects[i].left, cellRects[i].top, cellRects[i].right, cellRects[i].bottom, linePaint);
        }
        // With every cell filled the cursor moves to the right edge of the last cell; longer input
        // shows no cursor.
        if (inputLength == cellCount && hasFocus()) {
            drawCursor(canvas, cellRects[i - 1].right);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textPaint.setColor(accentColor);

        // Usable width between start and end padding.
        int totalWidth = getWidth() - ViewCompat.getPaddingStart(this) - ViewCompat.getPaddingEnd(this);
        // E.g. width 400 with 4 cells: negative spacing gives 400 / 7 ≈ 57.1 per cell with equal
        // gaps, and spacing 24 gives (400 - 72) / 4 = 82. A cell width set by attribute is kept
        // unless spacing is negative.
        if (cellSpacing < 0) {
            cellWidth = totalWidth / (cellCount * 2 - 1);
        } else if (cellWidth == 0) {
            cellWidth = (totalWidth - cellSpacing * (cellCount - 1)) / cellCount;
        }
        textPaint.setTextSize(cellWidth);
        cellRects = new RectF[(int) cellCount];
        textBaselines = new float[(int) cellCount];
        // All underlines share this y.
        int cellBaseLine = getHeight() - getPaddingTop();
        int direction = 1;
        int xOffset = ViewCompat.getPaddingEnd(this);

        // in right-to-left layouts the cells are laid out from the right edge
        if (abProperties.isRtl()) {
            direction = -1;
            // In RTL the first cell is the rightmost one and the loop steps leftwards.
            xOffset = (int)(getWidth() - ViewCompat.getPaddingEnd(this) - cellWidth);
        }
        for (int i = 0; i < cellCount; i++) {
            cellRects[i] =  new RectF(xOffset, cellBaseLine, xOffset + cellWidth, cellBaseLine);
            if (cellSpacing < 0) {
                xOffset += direction * cellWidth * 2;
            } else {
                xOffset += direction * ( cellWidth + cellSpacing);
            }
            // The baseline sits underlineOffset above the underline.
            textBaselines[i] = cellRects[i].bottom - underlineOffset;
        }
    }

    public void setSpace(float space) {
        cellSpacing = space;
        invalidate();
    }

    /**
     * Any custom selection action mode is refused by throwing.
     */
    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }
}
