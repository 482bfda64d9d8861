/*
 * Draws between save and restore, so the rotation about the bounds' centre applies to this oval
 * alone and not to shapes drawn after it.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;

/** An outlined ellipse filling its bounds, turned by its rotation. */
public final class EllipseShape extends DoodleShape {

    @Override
    public String getType() {
        return "ellipse";
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        canvas.drawOval(bounds, strokePaint);
        canvas.restore();
    }
}
