/*
 * Tests the theme list screen with Robolectric. A ThemeServer serves files from a TemporaryFolder,
 * and Themes.xml there describes one theme, Blue, whose settings and wallpaper URLs point back at
 * that server. The Utils settings activity is given the server base in "debug_themes_base" and
 * then supplies the intent that opens CustomizedListView. Applying the theme must copy the
 * settings XML byte for byte into the com.NorviLin_gb shared preferences file, and in the first
 * test the wallpaper into files/wallpaper.jpg. setUp starts the server on the temporary root, and
 * tearDown closes it after every test.
 */
package com.gb.Themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.testserver.ThemeServer;
import com.lanvedor.plus.BackupHelper;
import com.lanvedor.plus.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizedListViewTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test serves
     * only the files it writes.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private ThemeServer server;

    @Before
    public void setUp() throws Exception {
        server = new ThemeServer(root.getRoot());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Stays false until the installed file exists as a regular file, so polling loops can call it
     * before the copy lands. After that it compares the full contents.
     */
    private static boolean sameBytes(File served, File installed) throws Exception {
        return installed.isFile() && Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void listsAGbThemeFromTheServerAndAppliesIt() throws Exception {
        // External storage must read as mounted and the write permission must be granted before
        // the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The folder path matches the "wp-content/uploads/Themes/" URL prefix in dl, so each
        // download URL maps onto a file written here.
        File themes = root.newFolder("wp-content", "uploads", "Themes");
        File settings = new File(themes, "Blue.xml");
        Files.write(settings.toPath(), "<map><boolean name=\"dark_theme_check\" value=\"true\" /></map>".getBytes());
        File wallpaper = new File(themes, "Blue.jpg");
        // The wallpaper is only three bytes, because only byte equality is checked.
        Files.write(wallpaper.toPath(), new byte[] {1, 2, 3});
        String dl = server.baseUrl() + "wp-content/uploads/Themes/";
        // The list holds exactly one theme with empty image_chats and image_conversation, so the
        // adapter is expected to have one row.
        Files.write(new File(themes, "Themes.xml").toPath(), ("<themes><theme><name>Blue</name><date>01/12/26</date><id>1</id>"
                + "<xml_theme_dl>" + dl + "Blue.xml</xml_theme_dl><wp_theme_dl>" + dl + "Blue.jpg</wp_theme_dl>"
                + "<image_chats></image_chats><image_conversation></image_conversation></theme></themes>").getBytes());

        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        // Points Utils at the local server before the preference's intent is read.
        BackupHelper.putUtilsPref(utils, "debug_themes_base", server.baseUrl());
        Intent intent = utils.findPreference("gb_themes_key").getIntent();
        CustomizedListView gb = Robolectric.buildActivity(CustomizedListView.class, intent).setup().get();
        // The adapter stays null until the theme list has loaded. Polls up to 500 rounds of about
        // 10 ms.
        for (int i = 0; i < 500 && gb.list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, gb.list.getAdapter().getCount());
        android.view.View row = gb.list.getAdapter().getView(0, null, gb.list);
        assertEquals("Blue", ((TextView) row.findViewById(R.id.theme_name)).getText().toString());

        row.findViewById(R.id.apply_theme_btn).performClick();
        // Both targets are polled until they match the served files, up to 500 rounds.
        File prefs = new File(gb.getApplicationInfo().dataDir, "shared_prefs/com.NorviLin_gb.xml");
        File installed = new File(gb.getFilesDir(), "wallpaper.jpg");
        for (int i = 0; i < 500 && !(sameBytes(settings, prefs) && sameBytes(wallpaper, installed)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(sameBytes(settings, prefs));
        assertTrue(sameBytes(wallpaper, installed));
    }

    /** A wallpaper left by an earlier apply, with an extension the clean-up keeps, does not stop the theme's download. */
    @Test
    public void appliesAThemeOverAnEarlierDownloadedWallpaper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The leftover file sits under GB.GBWA() + "/Themes/downloads" on external storage.
        // mkdirs() returns false if the folders already exist, so the assert also requires a fresh
        // directory.
        File earlier = new File(Environment.getExternalStorageDirectory(), com.gb.atnfas.GB.GBWA() + "/Themes/downloads/Wallpaper.jpeg");
        assertTrue(earlier.getParentFile().mkdirs() && earlier.createNewFile());
        File themes = root.newFolder("wp-content", "uploads", "Themes");
        File settings = new File(themes, "Blue.xml");
        Files.write(settings.toPath(), "<map><boolean name=\"dark_theme_check\" value=\"true\" /></map>".getBytes());
        // The served wallpaper uses the same .jpeg extension as the leftover file.
        Files.write(new File(themes, "Blue.jpeg").toPath(), new byte[] {1, 2, 3});
        String dl = server.baseUrl() + "wp-content/uploads/Themes/";
        Files.write(new File(themes, "Themes.xml").toPath(), ("<themes><theme><name>Blue</name><date>01/12/26</date><id>1</id>"
                + "<xml_theme_dl>" + dl + "Blue.xml</xml_theme_dl><wp_theme_dl>" + dl + "Blue.jpeg</wp_theme_dl>"
                + "<image_chats></image_chats><image_conversation></image_conversation></theme></themes>").getBytes());

        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        BackupHelper.putUtilsPref(utils, "debug_themes_base", server.baseUrl());
        CustomizedListView gb = Robolectric.buildActivity(CustomizedListView.class, utils.findPreference("gb_themes_key").getIntent()).setup().get();
        for (int i = 0; i < 500 && gb.list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        gb.list.getAdapter().getView(0, null, gb.list).findViewById(R.id.apply_theme_btn).performClick();
        File prefs = new File(gb.getApplicationInfo().dataDir, "shared_prefs/com.NorviLin_gb.xml");
        // Only the settings file is awaited here, showing that the apply went through despite the
        // earlier wallpaper.
        for (int i = 0; i < 500 && !sameBytes(settings, prefs); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(sameBytes(settings, prefs));
    }
}
