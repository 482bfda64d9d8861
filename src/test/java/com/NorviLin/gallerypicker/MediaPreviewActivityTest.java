/*
 * Opens MediaPreviewActivity under Robolectric with a list of URIs in the "uris" extra and checks
 * its thumbnail strip, selection, the edits returned on send, and how it handles videos. png
 * writes small real PNG files into the cache directory so image decoding has data to read.
 * Thumbnails arrive asynchronously, so the tests repeatedly lay out the strip and idle the main
 * looper until thumbnailCache holds one entry per URI or the round limit runs out.
 */
package com.NorviLin.gallerypicker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.NorviLin.core.AppComponent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPreviewActivityTest {
    /**
     * Writes a real 40 by 30 PNG; the 40 and 30 are the size checked by the getMediaType asserts.
     */
    private static Uri png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Thumbnails load, a tap picks the item, and Send returns the edits made in the preview. */
    @Test
    public void thumbnailsSelectAndSendEdits() throws Exception {
        // Each test installs a fresh AppComponent for the application.
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(png("a.png"));
        uris.add(png("b.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class).putParcelableArrayListExtra("uris", uris);
        MediaPreviewActivity a = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        ViewGroup strip = a.thumbnails;
        // Up to 500 rounds of 20 ms, about 10 s. Each round measures and lays out the strip at 480
        // by 100 and runs the posted main-looper work.
        for (int i = 0; i < 500 && a.thumbnailCache.size() < 2; i++) {
            strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 480, 100);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, a.thumbnailCache.size());
        // An alpha of 1 means the strip has fully faded in after loading.
        assertEquals(1f, strip.getAlpha(), 0f);
        assertEquals(40, a.getMediaType(uris.get(0)).width);
        assertEquals(30, a.getMediaType(uris.get(0)).height);
        // Child 1 is the thumbnail for b.png, so tapping it makes that URI current.
        strip.getChildAt(1).performClick();
        assertEquals(uris.get(1), a.getCurrentUri());
        // This records uris 0 as the crop of uris 1 with a 90 degree rotation; the rect is not
        // checked afterwards.
        a.applyDoodle(uris.get(1), uris.get(0), new Rect(0, 0, 20, 10), 90);
        ViewGroup content = (ViewGroup) a.getContentView();
        // Child 3 of the content view is clicked as the Send control.
        content.getChildAt(3).performClick();
        Intent result = Shadows.shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        MediaPreviewState state = new MediaPreviewState();
        // The result intent is read back through MediaPreviewState, so the asserts check the same
        // keys the activity wrote.
        state.readFromIntent(result);
        assertEquals(uris.get(0), state.cropUris.get(uris.get(1)));
        assertEquals(Integer.valueOf(90), state.rotations.get(uris.get(1)));
    }

    /** A video with no local file gets the placeholder thumbnail, and the strip still fades in. */
    @Test
    public void videoWithoutLocalFileShowsPlaceholder() throws Exception {
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        // Mapping the mp4 extension to video/mp4 makes the clip URIs count as video.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(png("a.png"));
        // A content URI with no provider behind it, so there is no local file to read a frame
        // from.
        uris.add(Uri.parse("content://com.example.files/clip.mp4"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class).putParcelableArrayListExtra("uris", uris);
        MediaPreviewActivity a = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        ViewGroup strip = a.thumbnails;
        // Up to 200 rounds of 20 ms, about 4 s.
        for (int i = 0; i < 200 && a.thumbnailCache.size() < 2; i++) {
            strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 480, 100);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The placeholder takes the video's slot, so the cache still reaches one entry per URI.
        assertEquals(2, a.thumbnailCache.size());
        assertEquals(1f, strip.getAlpha(), 0f);
    }

    /** A video that cannot be read gets no page: the shown picture stays, and with nothing shown the preview closes. */
    @Test
    public void unreadableVideoIsNotPreviewed() throws Exception {
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Three arbitrary bytes, which cannot be read as a video.
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(png("a.png"));
        uris.add(Uri.fromFile(clip));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class).putParcelableArrayListExtra("uris", uris);
        MediaPreviewActivity a = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        a.select(uris.get(1));
        // The current item stays the PNG, the activity stays open, and a toast reports the
        // failure.
        assertEquals(uris.get(0), a.getCurrentUri());
        assertFalse(a.isFinishing());
        assertEquals("Could not load the video.", ShadowToast.getTextOfLatestToast());

        // The list left holds only the unreadable video, so the new activity has nothing to show
        // and finishes during setup.
        uris.remove(0);
        intent.putParcelableArrayListExtra("uris", uris);
        assertTrue(Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get().isFinishing());
    }
}
