/*
 * Draws a pen stroke on a DoodleView using synthetic touch events, then serializes the doodle to
 * JSON and loads it into a fresh Doodle. That doodle is rendered onto a larger white bitmap, saved
 * as PNG and decoded again, and the test checks which pixels the stroke covers. Native graphics
 * mode is used so the bitmaps hold real pixels the assertions can read.
 */
package com.NorviLin.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.NorviLin.doodle.shape.Doodle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    @Test
    public void penStrokeIsRenderedOntoSavedImage() throws Exception {
        DoodleView view = new DoodleView(RuntimeEnvironment.getApplication());
        // Positions scale with the image: y=100 is the middle of the 200-pixel view and lands at
        // y=200 on the 400-pixel render, which is where the red pixel is expected.
        view.setBitmapRect(new RectF(0, 0, 100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setPenMode(true);
        view.setStrokeStyle(20, Color.RED);
        long t = SystemClock.uptimeMillis();
        // A single down, move and up sequence, all with the same down time, draws a horizontal
        // line from x 20 to x 180 at y 100.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 100, 0));
        // A finished stroke marks the view as modified and adds an undo step.
        assertTrue(view.isModified() && view.canUndo());

        Doodle doodle = new Doodle();
        // Loading from JSON checks that the stroke survives serialization, not just that it exists
        // in the live view.
        doodle.load(view.getDoodle().toJson(), RuntimeEnvironment.getApplication(), null, null);
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doodled.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doodle.render(image).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The PNG is written to a file and read back, so the assertions check the saved image and
        // not the in-memory bitmap.
        Files.write(file.toPath(), out.toByteArray());
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.RED, saved.getPixel(200, 200));
        // x 200 at y 20 lies well above the 20-wide stroke, so it stays white.
        assertEquals(Color.WHITE, saved.getPixel(200, 20));
    }
}
