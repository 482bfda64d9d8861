// Stand-in for the GIF decoder library pl.droidsonroids.gif (android-gif-drawable, shrunk field
// names as the code uses them): it decodes nothing and draws nothing.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends Drawable {
    /** running */
    public boolean b = true;
    /** the frame-scheduling handler */
    public final Handler i = new Handler(Looper.getMainLooper());
    /** the native decoder handle */
    public final Decoder f = new Decoder();
    /** the frame buffer */
    public final Bitmap e_3 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Only checks that the path names a file, where the library's constructor also opens and
     * decodes the GIF and fails on bad data.
     */
    public GifDrawable(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("No such file " + path);
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public static final class Decoder {
        /** recycle */
        public void a() {
        }
    }
}
