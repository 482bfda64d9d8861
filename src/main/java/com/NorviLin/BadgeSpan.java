/*
 * Draws a piece of text over a pill-shaped background as a replacement span. getSize measures the
 * text, pads it by half the line height on each side and enlarges the line metrics. It stores the
 * width, offset and inset in fields that draw then reads, so getSize must run before draw.
 */
package com.NorviLin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class BadgeSpan
extends ReplacementSpan {
    public final PillDrawable background = new PillDrawable(872415231);
    private final String text;
    public final String label;
    private int width;
    private int textOffset;
    private int verticalInset;

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        this.background.setBounds((int)x, top + this.verticalInset, (int)((float)this.width + x), bottom - this.verticalInset);
        this.background.draw(canvas);
        canvas.drawText(this.text, x + (float)this.textOffset, (float)y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            this.textOffset = (paintMetrics.descent - paintMetrics.ascent) / 2;
            // Worked numbers: ascent -30 and descent 10 give height 40, textOffset 20 and
            // verticalInset 2. The max only matters for lines under 16 pixels tall, where the
            // division would give 0.
            this.verticalInset = Math.max(1, (paintMetrics.descent - paintMetrics.ascent) / 16);
            fontMetricsInt.top = paintMetrics.top - this.verticalInset;
            fontMetricsInt.bottom = paintMetrics.bottom + this.verticalInset;
            fontMetricsInt.ascent = fontMetricsInt.top;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }
        // With null metrics textOffset keeps its last value, 0 before any call. Example: text
        // measuring 50.3 with offset 20 gives ceil(50.3 + 40) = 91.
        this.width = (int)Math.ceil(paint.measureText(this.text, 0, this.text.length()) + (float)(this.textOffset * 2));
        return this.width;
    }

    public BadgeSpan(String text, String label) {
        this.text = text;
        this.label = label;
    }
}
