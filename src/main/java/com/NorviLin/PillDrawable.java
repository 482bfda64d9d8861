/*
 * Fills a capsule, or a circle when width equals height, inside the drawable bounds minus padding.
 * The color comes either from a fixed int or from a ColorStateList that is resolved again on each
 * state change, and it passes through GB.IconMsgStripColorChats before each fill. The path is
 * rebuilt on every draw in local coordinates that start at the origin. The canvas is shifted to
 * the padded bounds for the fill and shifted back afterwards.
 */
package com.NorviLin;

import android.graphics.PixelFormat;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.gb.atnfas.GB;

public final class PillDrawable
extends Drawable {
    private final Paint fillPaint = new Paint(1);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    final Rect padding = new Rect();
    private int color;
    private ColorStateList colorStateList;

    public PillDrawable(int color) {
        this.color = color;
    }

    public PillDrawable(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        int[] state = this.getState();
        // The color is resolved against the state held at construction, with 0 used when no entry
        // matches.
        int stateColor = colorStateList.getColorForState(state, 0);
        this.color = stateColor;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = this.getBounds();
        // The max keeps padding larger than the bounds from giving negative sizes. If both sizes
        // are zero, the code falls through to an empty oval.
        int width = Math.max(0, rect.width() - this.padding.left - this.padding.right);
        int height = Math.max(0, rect.height() - this.padding.top - this.padding.bottom);
        this.path.rewind();
        if (width > height) {
            // horizontal pill: straight edges joined by half circles left and right
            this.path.moveTo((float)(height / 2), 0.0f);
            // Example: width 100, height 40 runs the top edge from x 20 to 80 and arcs the right
            // half of the square spanning 60 to 100 from top to bottom. It then returns along y 40
            // to x 20 and closes with the left half of the square spanning 0 to 40.
            this.path.lineTo((float)(width - height / 2), 0.0f);
            this.rect.set((float)(width - height), 0.0f, (float)width, (float)height);
            this.path.arcTo(this.rect, -90.0f, 180.0f);
            this.path.lineTo((float)(height / 2), height);
            this.rect.set(0.0f, 0.0f, height, height);
            this.path.arcTo(this.rect, 90.0f, 180.0f);
        } else if (width < height) {
            // vertical pill: straight edges joined by half circles top and bottom
            this.path.moveTo(0.0f, (float)(width / 2));
            this.path.lineTo(0.0f, (float)(height - width / 2));
            this.rect.set(0.0f, (float)(height - width), (float)width, (float)height);
            // The negative sweep from the left point runs through the bottom to the right side.
            // The later arc from 0 to -180 runs through the top back to the left, so both caps
            // bulge outward.
            this.path.arcTo(this.rect, -180.0f, -180.0f);
            this.path.lineTo((float)width, (float)(width / 2));
            this.rect.set(0.0f, 0.0f, width, width);
            this.path.arcTo(this.rect, 0.0f, -180.0f);
        } else {
            this.rect.set(0.0f, 0.0f, width, height);
            this.path.addOval(this.rect, Path.Direction.CW);
        }
        this.path.close();
        this.path.setFillType(Path.FillType.WINDING);
        this.fillPaint.setColor(GB.IconMsgStripColorChats(this.color));
        this.fillPaint.setStyle(Paint.Style.FILL);
        canvas.translate((float)(rect.left + this.padding.left), (float)(rect.top + this.padding.top));
        canvas.drawPath(this.path, this.fillPaint);
        // Undoing the translation leaves the canvas as it was for whatever draws after this
        // drawable.
        canvas.translate((float)(-(rect.left + this.padding.left)), (float)(-(rect.top + this.padding.top)));
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final int getOpacity() {
        // setAlpha and setColorFilter ignore their input.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final boolean isStateful() {
        // Reporting stateful lets state changes reach onStateChange, so a state-dependent color
        // list can switch colors.
        if (this.colorStateList != null && this.colorStateList.isStateful()) return true;
        return super.isStateful();
    }

    @Override
    protected final boolean onStateChange(int[] state) {
        boolean changed = false;
        if (this.colorStateList != null) {
            int stateColor = this.colorStateList.getColorForState(state, this.color);
            if (stateColor != this.color) {
                changed = true;
                this.color = stateColor;
            }
        }
        // Invalidation and a true return happen only when the resolved color actually changed.
        if (!changed) return changed;
        this.invalidateSelf();
        return changed;
    }
}
