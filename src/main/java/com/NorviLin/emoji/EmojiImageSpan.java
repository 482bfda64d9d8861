/*
 * Takes its width from the drawable's bounds and reports the saved font metrics to the layout,
 * then draws the drawable shifted to the text position. updateMetrics sets the bounds to size by
 * size; the constructor leaves the drawable's bounds as they are.
 */
package com.NorviLin.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Shows an emoji drawable in place of its text, taking the line metrics of the surrounding text so
 * lines keep their height, and centred on the text.
 */
public class EmojiImageSpan extends ImageSpan {
    private Paint.FontMetricsInt fontMetrics;

    public EmojiImageSpan(Drawable drawable, Paint.FontMetricsInt fontMetrics, CharSequence text) {
        super(drawable, text.toString());
        this.fontMetrics = fontMetrics;
    }

    public void updateMetrics(int size, Paint.FontMetricsInt fontMetrics) {
        getDrawable().setBounds(0, 0, size, size);
        this.fontMetrics = fontMetrics;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm may be null, and then only the width is returned. Otherwise the saved metrics replace
        // the line's, so lines with emoji stay as tall as plain text.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent;
            fm.descent = fontMetrics.descent;
            fm.top = fontMetrics.top;
            fm.bottom = fontMetrics.bottom;
        }
        return getDrawable().getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the drawable between ascent and descent. With an ascent of -40, a descent of 10
        // and a height of 50, the shift is (-40 + 10 - 50) / 2 = -40, so the drawable spans y-40
        // to y+10.
        canvas.translate(x, y + (fontMetrics.ascent + fontMetrics.descent - drawable.getBounds().bottom) / 2f);
        drawable.draw(canvas);
        // Restoring undoes the translation, so later drawing on the canvas is not shifted.
        canvas.restore();
    }
}
