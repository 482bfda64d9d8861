/*
 * Draws a filled round bullet in the leading margin of a text paragraph and reserves the gap width
 * plus twelve pixels for that margin. The bullet sits at a fixed offset from the margin edge,
 * shifted by the line direction, and is centred vertically on the line. The caller's Paint is
 * borrowed for drawing and restored before returning.
 */
package com.NorviLin.payments.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public final class CircleBulletSpan
  extends BulletSpan
{
  private static Path circlePath;
  private final int bulletColor;
  private final int indent;
  private final boolean useCustomColor;
  
  public CircleBulletSpan(int gapWidth)
  {
    super(gapWidth);
    indent = gapWidth;
    useCustomColor = false;
    bulletColor = 0;
  }
  
  public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
  {
    // Only the line where this span starts gets a bullet, so wrapped lines of the same paragraph
    // stay blank.
    if (((Spanned)text).getSpanStart(this) != start) {
      return;
    }
    // The paint is shared with text drawing, so its style, and its color when a custom color is
    // used, are saved here and put back at the end.
    Paint.Style oldStyle = paint.getStyle();
    int oldColor = 0;
    if (useCustomColor)
    {
      oldColor = paint.getColor();
      paint.setColor(bulletColor);
    }
    paint.setStyle(Paint.Style.FILL);
    if (canvas.isHardwareAccelerated())
    {
      // The path is shared and built once
      if (circlePath == null)
      {
        circlePath = new Path();
        circlePath.addCircle(0.0F, 0.0F, 7.2000003F, Path.Direction.CW);
      }
      canvas.save();
      // Centre x is x + dir*6 + 6: a left-to-right line (dir 1) with x 0 gives 12, and y is midway
      // between top and bottom.
      canvas.translate(x + dir * 6 + 6, (top + bottom) / 2.0F);
      canvas.drawPath(circlePath, paint);
      canvas.restore();
    }
    else
    {
      canvas.drawCircle(x + dir * 6 + 6, (top + bottom) / 2.0F, 6.0F, paint);
    }
    if (useCustomColor) {
      paint.setColor(oldColor);
    }
    paint.setStyle(oldStyle);
  }
  
  public int getLeadingMargin(boolean first)
  {
    // Gap width 8 gives a 20-pixel margin, the same for the first line and the lines after it.
    return indent + 12;
  }
}
