/*
 * Draws a single line of text centred in its bounds, scaled so its width equals the bounds' width,
 * and rotated about the centre. The base typeface is kept so each setText builds the style from it
 * afresh. Colour goes to strokePaint through super and also to the text paint. Its JSON adds text
 * and font-style.
 */
package com.NorviLin.doodle.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import org.json.JSONException;
import org.json.JSONObject;

/** A line of text sized to fill its bounds' width; fontStyle is a Typeface style (bold, italic). */
public final class TextShape extends DoodleShape {
    public final TextPaint textPaint = new TextPaint(1);
    private final Typeface typeface;
    public String text = "";
    public int fontStyle;

    public TextShape(Context context, Typeface typeface, float textSize) {
        this.typeface = typeface;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
        // Non-positive sizes fall back to 32 sp; Doodle's loader passes 0.
        textPaint.setTextSize(textSize > 0 ? textSize : 32 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    public void setText(String text, int fontStyle) {
        this.text = text;
        this.fontStyle = fontStyle;
        // Each style is built from the base typeface, so bold and then italic gives italic, not
        // bold italic.
        textPaint.setTypeface(Typeface.create(typeface, fontStyle));
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        textPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float width = textPaint.measureText(text);
        if (width <= 0) {
            return;
        }
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        // Height follows width: 300 px bounds with 150 px of text give scale 2, whatever the
        // bounds' height.
        float scale = bounds.width() / width;
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }

    @Override
    public void toJson(JSONObject jsonobject) throws JSONException {
        super.toJson(jsonobject);
        jsonobject.put("text", text);
        jsonobject.put("font-style", fontStyle);
    }

    @Override
    public void fromJson(JSONObject jsonobject) throws JSONException {
        super.fromJson(jsonobject);
        // Copies the loaded colour from strokePaint, because in this class the text paint changes
        // colour only through setColor. A missing font-style reads as 0.
        textPaint.setColor(strokePaint.getColor());
        setText(jsonobject.getString("text"), jsonobject.optInt("font-style", 0));
    }
}
