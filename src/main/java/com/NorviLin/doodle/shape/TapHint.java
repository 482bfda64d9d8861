/*
 * Draws an uppercase, localized hint line centred under a rect and rotated with it. It draws a
 * transparent pass carrying a wide blurred shadow, then white text with a tight shadow.
 * updateTextSize scales both paints to the rect width, and when enabled is false both methods
 * return at once.
 */
package com.NorviLin.doodle.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.NorviLin.R;
import com.NorviLin.ScreenUtils;
import com.NorviLin.core.locale.StringResources;

final class TapHint {

    private final String text;
    private final TextPaint fillPaint = new TextPaint(1);
    private final TextPaint shadowPaint = new TextPaint(1);
    boolean enabled = true;

    TapHint(Context context, StringResources resources) {
        fillPaint.setColor(-1);
        fillPaint.setTextSize(40.0f);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setTypeface(ScreenUtils.getTypeface(context));
        fillPaint.setShadowLayer(0.5f, 0.0f, 1.0f, Color.parseColor("#73000000"));
        shadowPaint.setColor(0);
        shadowPaint.setTextSize(40.0f);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTypeface(ScreenUtils.getTypeface(context));
        shadowPaint.setShadowLayer(7.0f, 0.0f, 0.0f, Color.parseColor("#4D000000"));
        text = resources.getString(R.string.tap_for_more).toUpperCase(StringResources.toLocale(resources.locale));
    }

    final void drawHint(Canvas canvas, float angle, RectF rect) {
        if (!enabled) {
            return;
        }
        Rect rect1 = new Rect();
        fillPaint.getTextBounds(text, 0, text.length(), rect1);
        canvas.save();
        float f = rect.left + rect.width() / 2.0f;
        // The baseline sits below the rect bottom by twice the measured text height.
        float f2 = rect.top + rect.height() + (float) (rect1.height() * 2);
        // Rotation is about the rect centre, so the hint turns with a rotated shape;
        // canvas.restore undoes it.
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        canvas.drawText(text, f, f2, shadowPaint);
        canvas.drawText(text, f, f2, fillPaint);
        canvas.restore();
    }

    final void updateTextSize(RectF rect) {
        if (!enabled) {
            return;
        }
        // Scales text in proportion to width, 40 at a width of 1020: a 510-wide rect gives 20.
        float f = (rect.width() / 1020.0f) * 40.0f;
        fillPaint.setTextSize(f);
        shadowPaint.setTextSize(f);
    }
}
