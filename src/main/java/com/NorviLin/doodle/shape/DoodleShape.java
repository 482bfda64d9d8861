/*
 * Base for doodle shapes: geometry lives in bounds, color and stroke width live in strokePaint,
 * and each shape also has a rotation. Subclasses supply draw and may override the flags, the hit
 * test and the sizing. setRect and scale both end in clampMinSize, so the sides they produce are
 * at least minSize, while fromJson and restoreState write values back without that clamp. toJson
 * and fromJson share one key set, with numbers stored as integer hundredths.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DoodleShape {
    /**
     * These are static and mutable, so a change reaches every shape; clampMinSize reads minSize.
     */
    public static float minSize = 12.0f;
    public static float minWidth = 24.0f;
    public static float maxWidth = 96.0f;
    public static float minHeight = 24.0f;
    public static float maxHeight = 96.0f;
    public static int fillColor = -31;
    public static float cornerRadius = 32.0f;
    public static float defaultHandle = 24.0f;
    public final RectF bounds = new RectF();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; color and stroke width live only in this paint.
     */
    public final Paint strokePaint = new Paint(1);
    public float rotation;
    public boolean dirty;
    public long timestamp;

    // Values are stored in JSON as hundredths.
    public static float fromHundredths(int i) {
        // Example: 1234 becomes 12.34f.
        return ((float) i) / 100.0f;
    }

    public static int toHundredths(float f) {
        // The cast truncates toward zero: 12.349f is stored as 1234, and 0.009f as 0.
        return (int) (100.0f * f);
    }

    DoodleShape() {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public String getType() {
        return "";
    }

    public void setStrokeWidth(float f) {
        this.strokePaint.setStrokeWidth(f);
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setColor(int color) {
        this.strokePaint.setColor(color);
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isResizable() {
        return true;
    }

    public boolean isMovable() {
        return true;
    }

    public boolean isRotatable() {
        return false;
    }

    public boolean isFlippable() {
        return false;
    }

    public int getHandleCount() {
        return 1;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Example: (50, 80, 10, 80) gets bottom 81 and sorts to (10, 80, 50, 81). Its height of 1 then
     * grows about centerY 80.5 to top 74.5, bottom 86.5. Sorting lets a drag in any direction give
     * left <= right and top <= bottom.
     */
    public void setRect(RectF rectf, float l, float t, float r, float b) {
        if (l == r) {
            r++;
        }
        if (t == b) {
            b++;
        }
        bounds.set(l, t, r, b);
        bounds.sort();
        clampMinSize();
    }

    public boolean contains(float f, float f2) {
        return bounds.contains(f, f2);
    }

    public void scale(float f, float f2) {
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // Each edge moves away from the fixed centre by f on both axes: left 0, right 100 with f
        // 1.5 gives -25 and 125.
        bounds.set(centerX - ((centerX - bounds.left) * f), centerY - ((centerY - bounds.top) * f), centerX - ((centerX - bounds.right) * f), centerY - ((centerY - bounds.bottom) * f));
        clampMinSize();
    }

    /** Called when the user lets go of the shape. */
    public void onFinished() {
    }

    /** True for shapes that move by themselves; DoodleView then redraws them on a timer. */
    public boolean isAnimated() {
        return false;
    }

    public void toJson(JSONObject jsonobject) throws JSONException {
        jsonobject.put("type", getType());
        jsonobject.put("l", toHundredths(bounds.left));
        jsonobject.put("t", toHundredths(bounds.top));
        jsonobject.put("r", toHundredths(bounds.right));
        jsonobject.put("b", toHundredths(bounds.bottom));
        // Written only when nonzero; fromJson reads a missing key as 0.
        if (rotation != 0.0f) {
            jsonobject.put("rotate", toHundredths(rotation));
        }
        jsonobject.put("color", strokePaint.getColor());
        jsonobject.put("stroke", toHundredths(getStrokeWidth()));
    }

    /**
     * Edges are set directly, without sort or clamp, and a missing required key makes getInt throw
     * JSONException. Stroke passes through setStrokeWidth, which undoes any rescaling a subclass's
     * getStrokeWidth applied in toJson.
     */
    public void fromJson(JSONObject jsonobject) throws JSONException {
        bounds.left = fromHundredths(jsonobject.getInt("l"));
        bounds.top = fromHundredths(jsonobject.getInt("t"));
        bounds.right = fromHundredths(jsonobject.getInt("r"));
        bounds.bottom = fromHundredths(jsonobject.getInt("b"));
        rotation = fromHundredths(jsonobject.optInt("rotate", 0));
        setColor(jsonobject.getInt("color"));
        setStrokeWidth(fromHundredths(jsonobject.getInt("stroke")));
    }

    public boolean handleTouch(View view) {
        return false;
    }

    public abstract void draw(Canvas canvas);

    /**
     * ShapeState copies bounds into its own RectF, so later edits leave the snapshot unchanged.
     */
    public ShapeState saveState() {
        return new ShapeState(bounds, rotation, strokePaint.getColor(), getStrokeWidth());
    }

    public void restoreState(ShapeState h) {
        bounds.set(h.bounds);
        rotation = h.rotation;
        setColor(h.color);
        setStrokeWidth(h.strokeWidth);
    }

    /**
     * Grows a too-small axis to exactly minSize about its current centre, computed from the old
     * bounds: left 14, right 18 becomes 10 and 22.
     */
    void clampMinSize() {
        if (bounds.width() < minSize) {
            bounds.set(
                    bounds.centerX() - minSize / 2.0f,
                    bounds.top,
                    bounds.centerX() + minSize / 2.0f,
                    bounds.bottom
            );
        }
        if (bounds.height() < minSize) {
            bounds.set(
                    bounds.left,
                    bounds.centerY() - minSize / 2.0f,
                    bounds.right,
                    bounds.centerY() + minSize / 2.0f
            );
        }
    }

    public static class ShapeState {
        public final RectF bounds = new RectF();
        public final float rotation;
        public final int color;
        public final float strokeWidth;

        public ShapeState(RectF rectf, float r, int color, float strokeWidth) {
            rotation = r;
            bounds.set(rectf);
            this.color = color;
            this.strokeWidth = strokeWidth;
        }
    }
}
