/*
 * Draws a square image view. When a mark or label is set, it adds a translucent strip along the
 * bottom that holds the mark and then the label in white 12 sp text. The setters store their value
 * and invalidate, so onDraw repaints.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A square media thumbnail with an optional mark (video, gif) and label (duration, size, pages) along its bottom. */
public class MediaThumbnailView extends ImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private String text;
    private Drawable mark;

    public MediaThumbnailView(Context context) {
        this(context, null);
    }

    public MediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        backgroundPaint.setColor(0x66000000);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setMark(Drawable mark) {
        this.mark = mark;
        invalidate();
    }

    /** The strip behind the label; 0 draws none. */
    public void setTextBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the view a square sized by its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With neither a label nor a mark set, no strip is drawn and the plain picture shows.
        if (text == null && mark == null) {
            return;
        }
        // Sizes follow the text: with 24 px text the strip is 38.4 px tall, the inset is 9 px and
        // the mark is 23 px, centred vertically in the strip.
        float strip = textPaint.getTextSize() * 1.6f;
        canvas.drawRect(0, getHeight() - strip, getWidth(), getHeight(), backgroundPaint);
        int left = (int) (strip / 4);
        if (mark != null) {
            int size = (int) (strip * 0.6f);
            int top = (int) (getHeight() - strip + (strip - size) / 2);
            mark.setBounds(left, top, left + size, top + size);
            mark.draw(canvas);
            // Moves past the mark plus a second inset: 9 + 23 + 9 gives the label a start of 41
            // px.
            left += size + left;
        }
        if (text != null) {
            // The baseline sits 30% of the strip's height above the bottom edge.
            canvas.drawText(text, left, getHeight() - strip * 0.3f, textPaint);
        }
    }
}
