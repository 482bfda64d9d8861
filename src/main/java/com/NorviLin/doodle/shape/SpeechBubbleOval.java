/*
 * Draws an oval speech bubble from an outline built once in a 2000-unit model square centred on
 * the origin; before rotation its tail points down and right. draw maps that outline into bounds,
 * then fills and strokes it. setRect keeps the height at two thirds of the width.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class SpeechBubbleOval extends DoodleShape {

    private final Path outline = new Path();
    private final Paint fillPaint = new Paint(1);
    private final Matrix matrix = new Matrix();
    private final Path transformedPath = new Path();

    public SpeechBubbleOval() {
        float f = (float) (Math.cos(Math.toRadians(35D)) * 1000D);
        float f1 = (float) (Math.sin(Math.toRadians(35D)) * 1000D);
        float f2 = (float) (Math.cos(Math.toRadians(55D)) * 1000D);
        float f3 = (float) (Math.sin(Math.toRadians(55D)) * 1000D);
        // The arc runs from 55 degrees round to 35 degrees. The tail lines bridge that gap out to
        // (1200, 1200), which lies beyond the circle, so the tip falls outside bounds.
        outline.addArc(new RectF(-1000F, -1000F, 1000F, 1000F), 55F, 340F);
        outline.moveTo(f, f1);
        outline.lineTo(1200F, 1200F);
        outline.lineTo(f2, f3);
    }

    @Override
    public final String getType() {
        return "speech-bubble-oval";
    }

    @Override
    public final void draw(Canvas canvas) {
        bounds.sort();
        strokePaint.setStyle(Paint.Style.STROKE);
        matrix.reset();
        // Rotate in model space, scale the 2000-unit square to the bounds size, then move the
        // origin to the bounds centre.
        matrix.setRotate(rotation, 0.0f, 0.0f);
        matrix.postScale(bounds.width() / 2000F, bounds.height() / 2000F);
        matrix.postTranslate(bounds.centerX(), bounds.centerY());
        transformedPath.reset();
        transformedPath.setFillType(Path.FillType.WINDING);
        outline.transform(matrix, transformedPath);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DoodleShape.fillColor);
        transformedPath.close();
        canvas.drawPath(transformedPath, fillPaint);
        // The stroke uses a fresh copy without the close() above, so the chord between the two
        // tail base points is not stroked.
        transformedPath.reset();
        transformedPath.setFillType(Path.FillType.WINDING);
        outline.transform(matrix, transformedPath);
        canvas.drawPath(transformedPath, strokePaint);
    }

    @Override
    public final void setRect(RectF rectf, float f, float f1, float f2, float f3) {
        float f4 = (f1 + f3) / 2.0f;
        float f5 = ((f2 - f) * 2.0F) / 3F / 2.0F;
        super.setRect(rectf, f, f4 - f5, f2, f4 + f5);
    }

    @Override
    public final boolean contains(float f, float f1) {
        f -= bounds.centerX();
        f1 -= bounds.centerY();
        float f2 = bounds.width() / 2.0F;
        float f3 = bounds.height() / 2.0F;
        // The hit test covers only the ellipse inscribed in bounds, not the tail.
        return (f * f) / (f2 * f2) + (f1 * f1) / (f3 * f3) <= 1.0F;
    }

    @Override
    public final void setStrokeWidth(float f) {
        super.setStrokeWidth((f * 2.0F) / 3F);
    }

    @Override
    public final float getStrokeWidth() {
        return (super.getStrokeWidth() * 3F) / 2.0F;
    }
}
