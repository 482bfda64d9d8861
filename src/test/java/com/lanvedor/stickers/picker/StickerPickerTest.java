/*
 * Installs a sticker pack on disk, opens StickerPicker on it and checks that the pack becomes a
 * page listing both stickers. The pack is a cats folder under the activity's files directory,
 * holding two 8×8 PNGs and a pack.json with a name and a publisher. The picker loads in the
 * background, so the test polls loadTask while draining the main looper until loading ends.
 */
package com.lanvedor.stickers.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerPackObservable;
import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.StickerSettings;
import com.lanvedor.stickers.picker.pages.StickerPackPage;
import com.lanvedor.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    @Test
    public void installedPackIsListedWithItsStickers() throws Exception {
        SingletonReset.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The repository below is given the stickers folder itself, so cats is one pack directory
        // inside it, and the PNGs and pack.json go straight into that directory.
        File pack = new File(activity.getFilesDir(), "stickers/cats");
        pack.mkdirs();
        for (String name : new String[]{"1.png", "2.png"}) {
            try (OutputStream out = new FileOutputStream(new File(pack, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(pack, "pack.json"))) {
            out.write("{\"name\":\"Cats\",\"publisher\":\"Tom\"}".getBytes(StandardCharsets.UTF_8));
        }
        activity.setContentView(R.layout.sticker_picker);
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);

        StickerPicker picker = new StickerPicker(activity, AppInfo.getInstance(), new StickerLoader(), StringResources.getInstance(),
                new StickerPackObservable(), new StickerRepository(new File(activity.getFilesDir(), "stickers")), AbTestConfig.getInstance(),
                group, null, new StickerSettings(), null);
        picker.onPagesChanged();
        // Polls at most 100 times, 20 ms apart, so it waits about 2 s in all. Each pass sleeps so
        // the background load can progress, then idles the main looper so anything posted to the
        // main thread runs. The loop stops as soon as loadTask is null.
        for (int i = 0; i < 100 && picker.loadTask != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With one pack on disk the test still expects three pages, with the cats pack at index 2,
        // so two other pages come before it.
        assertEquals(3, picker.pages.length);
        StickerPackPage page = (StickerPackPage) picker.pages[2];
        assertEquals("Cats", page.pack.name);
        assertEquals(2, page.getStickerAdapter().getItemCount());
    }
}
