/*
 * Records pen points as flat x,y pairs, extending a Path and the bounds with each one, and draws
 * that path. Moving and resizing are off, and setRect and scale do nothing, so the points stay
 * where they were drawn. JSON holds the points as one flat list.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/** A free-hand pen line through the points it was drawn along; its bounds follow the points. */
public final class StrokeShape extends DoodleShape {
    private final Path path = new Path();
    /**
     * Holds x,y pairs. count is the number of floats used, twice the number of points.
     */
    private float[] points = new float[32];
    private int count;

    @Override
    public String getType() {
        return "stroke";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public void addPoint(float x, float y) {
        // Doubles the capacity: 32 floats hold 16 points, and the 17th point grows the array to
        // 64.
        if (count + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
        }
        points[count++] = x;
        points[count++] = y;
        // The first point starts both the bounds, as an empty rect, and the path.
        if (count == 2) {
            bounds.set(x, y, x, y);
            path.moveTo(x, y);
        } else {
            bounds.union(x, y);
            path.lineTo(x, y);
        }
    }

    @Override
    public void setRect(RectF rectf, float l, float t, float r, float b) {
    }

    @Override
    public void scale(float f, float f2) {
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests only the recorded points, not the segments between them. With reach 6, point
        // (10,10) and a tap at (13,14), 9+16=25 is at most 36, so it is a hit.
        float reach = Math.max(getStrokeWidth(), cornerRadius);
        for (int i = 0; i < count; i += 2) {
            float dx = points[i] - x;
            float dy = points[i + 1] - y;
            if (dx * dx + dy * dy <= reach * reach) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // A path with only a moveTo draws nothing, so a single tap is drawn as a point.
        if (count == 2) {
            canvas.drawPoint(points[0], points[1], strokePaint);
        } else {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void toJson(JSONObject jsonobject) throws JSONException {
        super.toJson(jsonobject);
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(toHundredths(points[i]));
        }
        jsonobject.put("points", array);
    }

    @Override
    public void fromJson(JSONObject jsonobject) throws JSONException {
        super.fromJson(jsonobject);
        JSONArray array = jsonobject.getJSONArray("points");
        path.reset();
        count = 0;
        // Path and count are reset first, so a second read doesn't append. A trailing odd value is
        // dropped.
        for (int i = 0; i + 1 < array.length(); i += 2) {
            addPoint(fromHundredths(array.getInt(i)), fromHundredths(array.getInt(i + 1)));
        }
    }
}
