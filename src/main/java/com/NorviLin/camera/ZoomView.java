/*
 * Draws the pinch-zoom indicator. It draws an outer circle at 90% of the view's smaller half-size,
 * an optional centered text label, and a reference circle whose radius is the width of the sample
 * string "x00.0". A highlighted circle, that radius times scale and capped at the outer circle,
 * goes on top. getMaxScale gives the scale at which the highlight reaches the outer circle, and
 * hideRunnable hides the view when posted.
 */
package com.NorviLin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

public final class ZoomView extends View {
  private final RectF rect;
  private final Paint paint;
  String text;
  private final TextPaint textPaint;
  final StringResources stringResources;
  /**
   * Factor applied to the reference radius for the highlighted circle; 1 makes the highlight match
   * the reference circle.
   */
  float scale;
  final Runnable hideRunnable;
  
  public ZoomView(Context context) {
    super(context);
    rect = new RectF();
    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
    paint = new Paint(1);
    textPaint = new TextPaint(1);
    hideRunnable = new HideZoomRunnable(this);
    stringResources = StringResources.getInstance();
    paint.setStrokeWidth(context.getResources().getDimension(R.dimen.zoom_stroke_size));
    paint.setStyle(Paint.Style.STROKE);
    textPaint.setTextSize(context.getResources().getDimension(R.dimen.zoom_text_size));
    textPaint.setColor(-1711276033);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setFakeBoldText(true);
  }
  
  public final float getMaxScale() {
    // The halves use integer division before the 90% factor: a 400x300 view with a 50 px sample
    // width gives 150 * 0.9 / 50 = 2.7.
    return Math.min(getWidth() / 2, getHeight() / 2) * 0.9F / textPaint.measureText("x00.0");
  }
  
  @Override
  public final void onDraw(Canvas canvas) {
    int i = getWidth() / 2;
    int j = getHeight() / 2;
    float outerRadius = Math.min(i, j) * 0.9F;
    paint.setColor(-1711276033);
    rect.set(i - outerRadius, j - outerRadius, i + outerRadius, j + outerRadius);
    canvas.drawOval(rect, paint);
    if (text != null)
    {
      // The average of ascent (negative) and descent is the offset from the baseline to the text's
      // middle, so subtracting it centers the text vertically on j.
      float baselineOffset = (textPaint.descent() + textPaint.ascent()) / 2.0F;
      canvas.drawText(text, i, j - baselineOffset, textPaint);
    }
    float ringRadius = textPaint.measureText("x00.0");
    rect.set(i - ringRadius, j - ringRadius, i + ringRadius, j + ringRadius);
    canvas.drawOval(rect, paint);
    // Capped so the highlight never draws past the outer circle: scale 2 with a 50 px reference
    // gives 100, or the outer radius if that is smaller.
    ringRadius = Math.min(outerRadius, ringRadius * scale);
    paint.setColor(-13388315);
    rect.set(i - ringRadius, j - ringRadius, i + ringRadius, j + ringRadius);
    canvas.drawOval(rect, paint);
  }
}
