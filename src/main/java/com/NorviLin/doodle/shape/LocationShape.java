/*
 * Draws a pill filled with the shape's colour, with a centred white place name that shrinks to fit
 * between the round ends. It is not selectable, and its JSON adds name, lng and lat to the base
 * fields.
 */
package com.NorviLin.doodle.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.NorviLin.core.locale.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

/** A place-name label in a filled pill, holding the coordinates of the picked place. */
public final class LocationShape extends DoodleShape {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public String name;
    public double longitude;
    public double latitude;

    public LocationShape(Context context, StringResources strings, String name, double longitude, double latitude) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFFFFFFFF);
        // strokePaint is switched to fill so the pill is solid rather than outlined.
        strokePaint.setStyle(Paint.Style.FILL);
        setColor(0xFF1E88E5);
    }

    @Override
    public String getType() {
        return "location";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        // A corner radius of half the height makes the ends fully round.
        float radius = bounds.height() / 2;
        canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        float width = textPaint.measureText(name);
        if (width > 0) {
            // Text only ever shrinks. With 200x40 bounds there are 160 px between the ends, so a
            // 320 px name scales by 0.5 and a 100 px name stays at 1.
            float scale = Math.min(1f, (bounds.width() - 2 * radius) / width);
            canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
            // Subtracting half of descent plus ascent centres the glyphs vertically. Ascent -20
            // and descent 5 put the baseline 7.5 below the centre.
            canvas.drawText(name, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        canvas.restore();
    }

    @Override
    public void toJson(JSONObject jsonobject) throws JSONException {
        super.toJson(jsonobject);
        jsonobject.put("name", name);
        jsonobject.put("lng", longitude);
        jsonobject.put("lat", latitude);
    }
}
