/*
 * Wraps a resource drawable and can paint a coloured disc under it. Bounds, intrinsic size, alpha
 * and colour filter all go to the wrapped icon, so it lays out like the plain icon. setStyle and
 * setColor trigger a redraw. A colour of 0 draws the icon alone.
 */
package com.NorviLin.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A tool button's icon. With a colour set, the tool is in use: a disc of that colour is drawn
 * behind the icon, sized from the stroke size; while active the disc is half transparent.
 */
public final class ToolIcon extends Drawable {
    private final Drawable icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size;
    private int color;
    public boolean active;

    public ToolIcon(Context context, int iconRes) {
        this.icon = ContextCompat.getDrawable(context, iconRes);
    }

    public void setStyle(float size, int color) {
        this.size = size;
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (color != 0) {
            Rect bounds = getBounds();
            paint.setColor(color);
            // Setting active does not call invalidateSelf, so the change shows only at the next
            // redraw.
            paint.setAlpha(active ? 128 : 255);
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            // The disc radius is half the smaller side halved plus half the stroke size, capped at
            // half the smaller side. For 48x48 bounds, size 10 gives min(24, 17) = 17 and size 40
            // gives 24.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(radius, radius / 2f + size / 2f), paint);
        }
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
