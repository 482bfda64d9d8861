/*
 * Tests thumbnail loading in ThreadUtils under Robolectric with native graphics, so JPEG bytes
 * decode into real bitmaps. The loader is given Runnable::run, which runs each task at once on the
 * calling thread. Idling the main looper then delivers the results to the view or to a Recorder.
 * The cases cover showing a message's stored thumbnail, reusing one view for a second message,
 * undecodable thumbnail bytes, and a message with no thumbnail.
 */
package com.lanvedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.NorviLin.SingletonReset;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.TextMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreadUtilsTest {
    /**
     * Runnable::run runs each task on the thread that hands it over, so decoding finishes before
     * the call returns and only the main-thread delivery waits for idle.
     */
    private final ThreadUtils loader = new ThreadUtils(Runnable::run, 100);
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        // Runs before each case, ahead of the JidResolver.getInstance call inside key, so no case
        // starts from state that another case left behind.
        SingletonReset.reset();
        view = new ImageView(RuntimeEnvironment.getApplication());
    }

    private static Message2.MessageKey key(String id) {
        return new Message2.MessageKey(JidResolver.getInstance().resolve("111@s.example"), false, id);
    }

    private static ImageMessage image(String id, byte[] thumbnail) {
        ImageMessage message = new ImageMessage(key(id), 1L);
        // Each case chooses its thumbnail here: a real JPEG from jpeg, or three bytes that no
        // decoder accepts.
        message.getThumbnail().storeThumbnail(thumbnail, true);
        return message;
    }

    /**
     * Encodes a blank side×side ARGB bitmap as JPEG at quality 90. The tests read the side back as
     * the loaded bitmap's width, so jpeg(16) is expected to load as a bitmap 16 pixels wide.
     */
    private static byte[] jpeg(int side) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Records what the loader told one request. */
    private final class Recorder extends ThreadUtils.ImageCallback {
        /**
         * Callbacks are appended in the order they arrive, so a list equal to exactly
         * ["cancelled"] also proves that loaded never came.
         */
        final List<String> events = new ArrayList<>();
        Bitmap bitmap;

        @Override
        public int getMaxSize() {
            // The test images are 8 and 16 pixels wide, both below this limit of 100, and the
            // widths asserted are the same sides that were encoded.
            return 100;
        }

        @Override
        public void onImageLoaded(View v, Bitmap b, Message2 m) {
            events.add("loaded");
            bitmap = b;
        }

        @Override
        public void onLoadFailed(View v) {
            events.add("failed");
        }

        @Override
        public void onLoadCancelled() {
            events.add("cancelled");
        }
    }

    @Test
    public void showsTheThumbnailStoredWithTheMessage() {
        // Passes no callback, so the result is read straight from the view's drawable once the
        // looper has run.
        loader.display(image("A", jpeg(8)), view, null);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
    }

    @Test
    public void aViewGivenAnotherMessageFirstGetsOnlyTheLatest() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        loader.loadThumbnail(image("A", jpeg(8)), view, first, "quoted-A");
        // Both requests target the same view before the looper runs. The first is expected to end
        // with only cancelled, and the second to deliver the 16-pixel image, so only the latest
        // request for a view is shown.
        loader.loadThumbnail(image("B", jpeg(16)), view, second, "quoted-B");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancelled"), first.events);
        assertEquals(16, second.bitmap.getWidth());
    }

    @Test
    public void brokenThumbnailFailsWhileNoThumbnailLoadsNothing() {
        Recorder broken = new Recorder();
        // Three bytes are not an image, so decoding fails and this recorder is expected to get
        // failed and nothing else.
        loader.loadThumbnail(image("A", new byte[] {1, 2, 3}), view, broken, "quoted-A");
        Recorder text = new Recorder();
        // A second view is used so this request does not cancel the broken one above, which the
        // previous case shows would happen on a shared view.
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        loader.loadThumbnail(new TextMessage(key("T"), 1L), other, text, "quoted-T");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), broken.events);
        // A text message has no thumbnail, yet the expected callback is loaded with a null bitmap
        // rather than failed.
        assertEquals(List.of("loaded"), text.events);
        assertNull(text.bitmap);
    }
}
