/*
 * Holds a doodle's shapes and the rect they were drawn in, and moves them between memory, JSON and
 * pixels. load() rebuilds the list by creating a blank shape per type and letting it read its own
 * fields; toJson() is the reverse. draw() paints in doodle coordinates, and render() maps those
 * coordinates onto a copy of a bitmap.
 */
package com.NorviLin.doodle.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.lanvedor.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole doodle: the image rect it was drawn over (its own coordinates) and its shapes, as JSON
 * {"l","t","r","b" in hundredths, "shapes":[...]}.
 */
public final class Doodle {
    public final RectF bounds = new RectF();
    public final List<DoodleShape> shapes = new ArrayList<>();

    public Doodle() {
    }

    public Doodle(RectF bounds, List<DoodleShape> shapes) {
        // The rect values and list elements are copied in, so later changes to the arguments' rect
        // or list don't reach this doodle.
        this.bounds.set(bounds);
        this.shapes.addAll(shapes);
    }

    /** Replaces this doodle with the one in json; shapes of unknown types are skipped. */
    public void load(String json, Context context, EmojiDrawableCache emojiCache, StringResources strings) throws JSONException {
        JSONObject object = new JSONObject(json);
        bounds.set(DoodleShape.fromHundredths(object.getInt("l")), DoodleShape.fromHundredths(object.getInt("t")),
                DoodleShape.fromHundredths(object.getInt("r")), DoodleShape.fromHundredths(object.getInt("b")));
        // A missing bound key throws before anything changes. A later failure leaves the new
        // bounds with only the shapes read so far.
        shapes.clear();
        JSONArray array = object.getJSONArray("shapes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DoodleShape shape = create(item.getString("type"), context);
            if (shape == null) {
                Log.w("doodle/load/unknown-shape " + item.getString("type"));
                continue;
            }
            shape.fromJson(item);
            shapes.add(shape);
        }
    }

    /**
     * Returns a blank shape for fromJson to fill, or null for types not listed here.
     */
    private static DoodleShape create(String type, Context context) {
        switch (type) {
            case "stroke":
                return new StrokeShape();
            case "ellipse":
                return new EllipseShape();
            case "speech-bubble-oval":
                return new SpeechBubbleOval();
            case "speech-bubble-rect":
                return new SpeechBubbleRect();
            case "text":
                // Size 0 makes TextShape fall back to 32 sp; fromJson supplies the text and
                // colour.
                return new TextShape(context, Typeface.DEFAULT_BOLD, 0);
            case "sticker":
                // fromJson replaces the empty emoji.
                return new StickerShape("");
            default:
                return null;
        }
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("l", DoodleShape.toHundredths(bounds.left));
        object.put("t", DoodleShape.toHundredths(bounds.top));
        object.put("r", DoodleShape.toHundredths(bounds.right));
        object.put("b", DoodleShape.toHundredths(bounds.bottom));
        JSONArray array = new JSONArray();
        for (DoodleShape shape : shapes) {
            JSONObject item = new JSONObject();
            shape.toJson(item);
            array.put(item);
        }
        object.put("shapes", array);
        return object.toString();
    }

    /** Draws the shapes in this doodle's coordinates. */
    public void draw(Canvas canvas) {
        for (DoodleShape shape : shapes) {
            shape.draw(canvas);
        }
    }

    /** The image with this doodle drawn over it, its bounds stretched onto the whole image. */
    public Bitmap render(Bitmap image) {
        // The input bitmap is left untouched; drawing goes to a mutable ARGB_8888 copy.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Scales doodle units to pixels: bounds 400 wide over a 1200-pixel image give 3. The
        // translate then moves the bounds' top-left to the origin before scaling.
        canvas.scale(result.getWidth() / bounds.width(), result.getHeight() / bounds.height());
        canvas.translate(-bounds.left, -bounds.top);
        draw(canvas);
        return result;
    }
}
