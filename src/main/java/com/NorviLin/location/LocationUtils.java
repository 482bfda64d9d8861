/*
 * Draws a location thumbnail locally: a flat square of the given size in pixels with a centred
 * circular pin, compressed to JPEG at quality 80. The coordinates are only written to the log, so
 * every place gets the same picture for a given size.
 */
package com.NorviLin.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanvedor.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of shared locations. No map host is set up, so a thumbnail is drawn here: a plain
 * map-coloured square with the pin in its middle, as JPEG.
 */
public final class LocationUtils {
    public static final int DEFAULT_SIZE = 100;

    private LocationUtils() {
    }

    public static byte[] fetchMapThumbnail(Context context, double latitude, double longitude, int size) {
        Log.i("locationutils/map-thumbnail " + latitude + "," + longitude + " size=" + size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xe5, 0xe3, 0xdf));
        Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
        pin.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
        // The pin radius is a tenth of the side, e.g. 10 px on the default 100 px square.
        canvas.drawCircle(size / 2f, size / 2f, size / 10f, pin);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The bitmap is recycled once its bytes are in the stream; the returned array does not
        // depend on it.
        bitmap.recycle();
        return out.toByteArray();
    }
}
