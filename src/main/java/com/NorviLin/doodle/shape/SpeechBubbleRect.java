/*
 * Draws a rounded speech box with a pointed tail; here rotation is not a canvas rotation but the
 * angle, in degrees, of the tail tip around the bounds centre. draw rebuilds the outline on each
 * call. It picks the side that carries the tail from where the tip falls relative to the
 * diagonals, lists seven points, joins them with lines and corner arcs, then fills and strokes the
 * result. setRect fixes a 3:2 aspect, scale stretches one axis at a time, and the stroke accessors
 * scale by 2/3 and back.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public final class SpeechBubbleRect extends DoodleShape {

    private final Path outline = new Path();
    private final Paint fillPaint = new Paint(1);
    private final RectF boundsCopy = new RectF();
    private final PointF[] points = {
        new PointF(), new PointF(), new PointF(), new PointF(),
        new PointF(), new PointF(), new PointF()
    };
    private final RectF cornerRect = new RectF();
    private final PointF cursor = new PointF();
    private final PointF nextPoint = new PointF();

    public SpeechBubbleRect() {
        // Default tail angle; 110 degrees puts the tip below the box and a little left of centre.
        rotation = 110.0f;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DoodleShape.fillColor);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final String getType() {
        return "speech-bubble-rect";
    }

    @Override
    public final void draw(Canvas canvas) {
        bounds.sort();
        outline.reset();
        // The tip sits at 0.9 of the width and height from the centre along the angle. Example:
        // bounds (0, 0, 300, 200), rotation 110: x = 150 - 0.342 * 270 = 57.7, y = 100 + 0.940 *
        // 180 = 269.1.
        float f = bounds.centerX() + (float) (Math.cos(Math.toRadians(rotation)) * bounds.width() * 0.8999999761581421D);
        float f1 = bounds.centerY() + (float) (Math.sin(Math.toRadians(rotation)) * bounds.height() * 0.8999999761581421D);
        boundsCopy.set(bounds);
        RectF rectf = boundsCopy;
        Path path = outline;
        // f2 and f3 are the tip's offset from the centre, and f4 is the diagonal's slope, height /
        // width. f5 is the corner radius, a sixth of the shorter side, and f6 is its diameter.
        float f2 = (f - rectf.left) - rectf.width() / 2.0F;
        float f3 = (f1 - rectf.top) - rectf.height() / 2.0f;
        float f4 = rectf.height() / rectf.width();
        float f5 = Math.min(rectf.width() / 6.0F, rectf.height() / 6.0F);
        float f6 = f5 * 2.0f;
        // points[0] is the tail tip; points[1] and points[6] are where the tail meets the box edge
        points[0].x = f;
        points[0].y = f1;
        // Each quadrant splits on the diagonal: the tip lies beyond the bottom or top edge when
        // |f3| exceeds |f2| * f4, and beyond a side otherwise. The tail base then spans the sixth
        // of that side next to its midpoint, on the tip's side.
        if (f2 < 0.0f && f3 >= 0.0f) {
            // Example from above: f2 = -92.3, f3 = 169.1, f4 = 0.667; 61.5 < 169.1, so the tail
            // leaves the bottom edge between x 100 and 150.
            if ((-f2) * f4 < f3) {
                points[1].x = (rectf.left + (rectf.width() * 2.0F) / 6F);
                points[1].y = (rectf.top + rectf.height());
                points[2].x = rectf.left;
                points[2].y = (rectf.top + rectf.height());
                points[3].x = rectf.left;
                points[3].y = rectf.top;
                points[4].x = (rectf.left + rectf.width());
                points[4].y = rectf.top;
                points[5].x = (rectf.left + rectf.width());
                points[5].y = (rectf.top + rectf.height());
                points[6].x = (rectf.left + (rectf.width() * 3F) / 6F);
                points[6].y = (rectf.top + rectf.height());
            } else {
                points[1].x = rectf.left;
                points[1].y = (rectf.top + (rectf.height() * 3F) / 6F);
                points[2].x = rectf.left;
                points[2].y = rectf.top;
                points[3].x = (rectf.left + rectf.width());
                points[3].y = rectf.top;
                points[4].x = (rectf.left + rectf.width());
                points[4].y = (rectf.top + rectf.height());
                points[5].x = rectf.left;
                points[5].y = (rectf.top + rectf.height());
                points[6].x = rectf.left;
                points[6].y = (rectf.top + (rectf.height() * 4F) / 6F);
            }
        } else if (f2 >= 0.0f && f3 >= 0.0f) {
            if (f2 * f4 < f3) {
                points[1].x = (rectf.left + (rectf.width() * 3F) / 6F);
                points[1].y = (rectf.top + rectf.height());
                points[2].x = rectf.left;
                points[2].y = (rectf.top + rectf.height());
                points[3].x = rectf.left;
                points[3].y = rectf.top;
                points[4].x = (rectf.left + rectf.width());
                points[4].y = rectf.top;
                points[5].x = (rectf.left + rectf.width());
                points[5].y = (rectf.top + rectf.height());
                points[6].x = (rectf.left + (rectf.width() * 4F) / 6F);
                points[6].y = (rectf.top + rectf.height());
            } else {
                points[1].x = (rectf.left + rectf.width());
                points[1].y = (rectf.top + (rectf.height() * 4F) / 6F);
                points[2].x = (rectf.left + rectf.width());
                points[2].y = (rectf.top + rectf.height());
                points[3].x = rectf.left;
                points[3].y = (rectf.top + rectf.height());
                points[4].x = rectf.left;
                points[4].y = rectf.top;
                points[5].x = (rectf.left + rectf.width());
                points[5].y = rectf.top;
                points[6].x = (rectf.left + rectf.width());
                points[6].y = (rectf.top + (rectf.height() * 3F) / 6F);
            }
        } else if (f2 < 0.0f && f3 < 0.0f) {
            if (f2 * f4 >= f3) {
                points[1].x = (rectf.left + (rectf.width() * 3F) / 6F);
                points[1].y = rectf.top;
                points[2].x = (rectf.left + rectf.width());
                points[2].y = rectf.top;
                points[3].x = (rectf.left + rectf.width());
                points[3].y = (rectf.top + rectf.height());
                points[4].x = rectf.left;
                points[4].y = (rectf.top + rectf.height());
                points[5].x = rectf.left;
                points[5].y = rectf.top;
                points[6].x = (rectf.left + (rectf.width() * 2.0F) / 6F);
                points[6].y = rectf.top;
            } else {
                points[1].x = rectf.left;
                points[1].y = (rectf.top + (rectf.height() * 2.0F) / 6F);
                points[2].x = rectf.left;
                points[2].y = rectf.top;
                points[3].x = (rectf.left + rectf.width());
                points[3].y = rectf.top;
                points[4].x = (rectf.left + rectf.width());
                points[4].y = (rectf.top + rectf.height());
                points[5].x = rectf.left;
                points[5].y = (rectf.top + rectf.height());
                points[6].x = rectf.left;
                points[6].y = (rectf.top + (rectf.height() * 3F) / 6F);
            }
        } else if (f2 >= 0.0f && f3 < 0.0f) {
            if ((-f2) * f4 >= f3) {
                points[1].x = (rectf.left + (rectf.width() * 4F) / 6F);
                points[1].y = rectf.top;
                points[2].x = (rectf.left + rectf.width());
                points[2].y = rectf.top;
                points[3].x = (rectf.left + rectf.width());
                points[3].y = (rectf.top + rectf.height());
                points[4].x = rectf.left;
                points[4].y = (rectf.top + rectf.height());
                points[5].x = rectf.left;
                points[5].y = rectf.top;
                points[6].x = (rectf.left + (rectf.width() * 3F) / 6F);
                points[6].y = rectf.top;
            } else {
                points[1].x = (rectf.left + rectf.width());
                points[1].y = (rectf.top + (rectf.height() * 3F) / 6F);
                points[2].x = (rectf.left + rectf.width());
                points[2].y = (rectf.top + rectf.height());
                points[3].x = rectf.left;
                points[3].y = (rectf.top + rectf.height());
                points[4].x = rectf.left;
                points[4].y = rectf.top;
                points[5].x = (rectf.left + rectf.width());
                points[5].y = rectf.top;
                points[6].x = (rectf.left + rectf.width());
                points[6].y = (rectf.top + (rectf.height() * 2.0F) / 6F);
            }
        } else {
            // Reached only when f2 or f3 is NaN, since the four tests above cover every other sign
            // pair.
            points[1].x = rectf.left;
            points[1].y = rectf.top;
            points[2].x = (rectf.left + rectf.width());
            points[2].y = rectf.top;
            points[3].x = (rectf.left + rectf.width());
            points[3].y = (rectf.top + rectf.height());
            points[4].x = rectf.left;
            points[4].y = (rectf.top + rectf.height());
            points[5].x = rectf.left;
            points[5].y = rectf.top;
            points[6].x = rectf.left;
            points[6].y = rectf.top;
        }
        // Segment i runs from points[i] to points[i + 1], and the last one runs back to the tip.
        // Points 2 to 5 must be the corners in clockwise screen order (bottom edge leftward, left
        // edge upward, and so on). Each arc below assumes it enters from the previous edge and
        // leaves along the next.
        path.moveTo(points[0].x, points[0].y);
        for (int i = 0; i < 7; i++) {
            cursor.set(points[i].x, points[i].y);
            nextPoint.set(points[(i + 1) % 7].x, points[(i + 1) % 7].y);
            // At a corner, arcTo first draws a line to the arc start, which the previous segment
            // left one radius short of the corner. It then sweeps 90 degrees to a point one radius
            // along the next edge. Example, top-left: the arc in (left, top, left + f6, top + f6)
            // runs from 180 degrees at (left, top + f5) to 270 at (left + f5, top).
            if (cursor.x == rectf.left && cursor.y == rectf.top) {
                path.arcTo(makeRect(cursor.x, cursor.y, cursor.x + f6, cursor.y + f6), 180F, 90F, false);
                // cursor feeds only these corner tests. Moving it off the corner keeps the later
                // tests in this pass from matching again, for a nonzero radius.
                cursor.x += f5;
            }
            // When the segment ends at a corner, stop one radius short on the incoming edge so the
            // next arc starts there.
            if (nextPoint.x == rectf.left && nextPoint.y == rectf.top) {
                nextPoint.y += f5;
            }
            if (cursor.x == rectf.left + rectf.width() && cursor.y == rectf.top) {
                path.arcTo(makeRect(cursor.x - f6, cursor.y, cursor.x, cursor.y + f6), -90F, 90F, false);
                cursor.y += f5;
            }
            if (nextPoint.x == rectf.left + rectf.width() && nextPoint.y == rectf.top) {
                nextPoint.x -= f5;
            }
            if (cursor.x == rectf.left + rectf.width() && cursor.y == rectf.top + rectf.height()) {
                path.arcTo(makeRect(cursor.x - f6, cursor.y - f6, cursor.x, cursor.y), 0.0F, 90F, false);
                cursor.x -= f5;
            }
            if (nextPoint.x == rectf.left + rectf.width() && nextPoint.y == rectf.top + rectf.height()) {
                nextPoint.y -= f5;
            }
            if (cursor.x == rectf.left && cursor.y == rectf.top + rectf.height()) {
                path.arcTo(makeRect(cursor.x, cursor.y - f6, cursor.x + f6, cursor.y), 90F, 90F, false);
                cursor.y -= f5;
            }
            if (nextPoint.x == rectf.left && nextPoint.y == rectf.top + rectf.height()) {
                nextPoint.x += f5;
            }
            // Non-corner endpoints are used as given, so the tail sides run straight from the base
            // points to the tip.
            path.lineTo(nextPoint.x, nextPoint.y);
        }

        canvas.drawPath(outline, fillPaint);
        canvas.drawPath(outline, strokePaint);
    }

    /**
     * Refills one shared RectF for each arcTo call, avoiding an allocation per corner on every
     * draw.
     */
    private RectF makeRect(float f, float f1, float f2, float f3) {
        cornerRect.set(f, f1, f2, f3);
        return cornerRect;
    }

    @Override
    public final void setRect(RectF rectf, float f, float f1, float f2, float f3) {
        float f4 = (f1 + f3) / 2.0f;
        // Height becomes two thirds of the width, centred on the drag's vertical midpoint: (0, 0,
        // 300, 50) gives f5 = 100, so the bounds become (0, -75, 300, 125). A right-to-left drag
        // makes f5 negative, and the sort in super fixes the order.
        float f5 = ((f2 - f) * 2.0F) / 3F / 2.0F;
        super.setRect(rectf, f, f4 - f5, f2, f4 + f5);
    }

    @Override
    public final void setStrokeWidth(float f) {
        // Stores two thirds of the requested width; getStrokeWidth scales back, so 9 is painted as
        // 6 and read as 9.
        super.setStrokeWidth((f * 2.0F) / 3F);
    }

    @Override
    public final float getStrokeWidth() {
        return (super.getStrokeWidth() * 3F) / 2.0F;
    }

    @Override
    public final void scale(float f, float f1) {
        // The second factor picks the axis: below 1 in magnitude, f scales only the width;
        // otherwise only the height. scale(2, 0) doubles the width, and scale(2, 1) doubles the
        // height.
        boolean flag = Math.abs(f1) < 1.0f;
        float f2 = bounds.centerX();
        float f3 = bounds.centerY();
        float f4 = flag ? f : 1.0f;
        if (flag) {
            f = 1.0f;
        }
        bounds.set(
                f2 - (f2 - bounds.left) * f4,
                f3 - (f3 - bounds.top) * f,
                f2 - (f2 - bounds.right) * f4,
                f3 - (f3 - bounds.bottom) * f
        );
        clampMinSize();
    }
}
