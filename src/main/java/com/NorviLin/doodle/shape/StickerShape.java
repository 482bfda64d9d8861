/*
 * Draws an emoji as centred text at a 100 px reference size, then scales it evenly to fit its
 * bounds and rotates it about the centre. It has no handles and isn't selectable. Its JSON stores
 * the emoji string.
 */
package com.NorviLin.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import org.json.JSONException;
import org.json.JSONObject;

/** An emoji sticker drawn to fill its bounds; it keeps its own colours. */
public final class StickerShape extends DoodleShape {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public String emoji;

    public StickerShape(String emoji) {
        this.emoji = emoji;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(100);
    }

    @Override
    public String getType() {
        return "sticker";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    @Override
    public int getHandleCount() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        float width = textPaint.measureText(emoji);
        // An empty emoji, as on a blank sticker before fromJson, measures 0. It draws nothing,
        // which also avoids dividing by zero below.
        if (width <= 0) {
            return;
        }
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        // The tighter of width and height wins: 200x150 bounds with a 120 px wide emoji give
        // min(1.67, 1.5) = 1.5.
        float scale = Math.min(bounds.width() / width, bounds.height() / textPaint.getTextSize());
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
        canvas.drawText(emoji, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }

    @Override
    public void toJson(JSONObject jsonobject) throws JSONException {
        super.toJson(jsonobject);
        jsonobject.put("emoji", emoji);
    }

    @Override
    public void fromJson(JSONObject jsonobject) throws JSONException {
        super.fromJson(jsonobject);
        emoji = jsonobject.getString("emoji");
    }
}
