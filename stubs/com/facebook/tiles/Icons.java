package com.facebook.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Stand-in for the vendor maps SDK's icon factory (not rebuilt): the default marker is a plain red dot. */
public final class Icons {
    private static Icon defaultIcon;

    public static synchronized Icon defaultIcon() {
        if (defaultIcon == null) {
            Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            new Canvas(bitmap).drawCircle(12f, 12f, 12f, paint);
            defaultIcon = new Icon(bitmap);
        }
        return defaultIcon;
    }
}
