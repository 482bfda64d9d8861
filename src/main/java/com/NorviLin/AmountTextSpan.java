/*
 * Shrinks text to 60% and raises it by 30% of its original size, e.g. 20 px text becomes 12 px and
 * sits 6 px higher; measuring and drawing apply the same change, so the layout matches what is
 * drawn.
 */
package com.NorviLin;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** The smaller, raised text of an amount's currency symbol and fraction digits. */
public final class AmountTextSpan extends MetricAffectingSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private static void apply(TextPaint paint) {
        float size = paint.getTextSize();
        paint.baselineShift -= (int) (size * 0.3f);
        paint.setTextSize(size * 0.6f);
    }
}
