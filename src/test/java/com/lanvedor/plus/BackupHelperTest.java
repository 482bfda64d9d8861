/*
 * Tests the Plus screen's save and load of settings through BackupHelper, driving the buttons'
 * click listeners directly. Saving writes a preferences file that leaves out device-bound keys.
 * Loading restores the saved values, leaves the saved wallpaper file untouched while copying it
 * into the app's files, and toasts success or failure.
 */
package com.lanvedor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;

import com.NorviLin.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {
    private Utils utils;

    @Before
    public void setUp() {
        // The save and load paths run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        utils = Robolectric.buildActivity(Utils.class).setup().get();
    }

    /**
     * The preference's click listener is called directly, so no list row or view has to be laid
     * out.
     */
    private void click(String key) {
        Preference p = utils.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void settingsAreSavedToAFileAndLoadedBack() throws Exception {
        ListPreference bubbles = (ListPreference) utils.findPreference("bubble_style_list");
        bubbles.setValue("3");
        Utils.setUtilsPrefBoolean(utils, "auto_updates_check", true);
        click("save_temp");
        String saved = new String(Files.readAllBytes(Utils.getSavedPrefFile().toPath()), "UTF-8");
        // The file is in the shared-preferences XML format, so a saved string entry ends with the
        // name's closing quote, then ">3<".
        assertTrue(saved, saved.contains("\"bubble_style_list\">3<"));
        // Device-bound settings stay out of the file.
        assertFalse(saved.contains("\"auto_updates_check\""));

        bubbles.setValue("5");
        Utils.setUtilsPrefBoolean(utils, "auto_updates_check", false);
        // Values are changed between save and load, so the assertions below can only pass if the
        // load reads them back from the file.
        click("load_pref_file");
        assertEquals("3", Utils.getUtilsPrefString(utils, "bubble_style_list"));
        // The bubble resource getter must follow the restored "3", giving the same number
        // UtilsTest expects for style 3.
        assertEquals(2130839599, Utils.getBodyBubbleArrayValue(utils));
        // auto_updates_check was never saved, so loading leaves it at the false set just before.
        assertFalse(Utils.getUtilsPrefBoolean(utils, "auto_updates_check"));
        assertEquals(utils.getString(R.string.plus_settings_restored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingWithoutASavedFileKeepsTheSettings() {
        ((ListPreference) utils.findPreference("bubble_style_list")).setValue("4");
        // Deleting the saved file makes the load take its failure path; the earlier value "4" must
        // survive.
        new File(Utils.getSavedPrefFile().getPath()).delete();
        click("load_pref_file");
        assertEquals("4", Utils.getUtilsPrefString(utils, "bubble_style_list"));
        assertEquals(utils.getString(R.string.plus_restore_settings_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingASavedWallpaperLeavesTheSavedFileAsItWas() throws Exception {
        click("save_temp");
        File saved = Utils.getSavedWallpaperFile();
        saved.getParentFile().mkdirs();
        // A real 40 by 30 JPEG is written with ImageIO, so the load handles a decodable image at
        // the saved wallpaper path.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", saved);
        byte[] before = Files.readAllBytes(saved.toPath());

        click("load_pref_file");

        // The saved copy must be byte-for-byte unchanged after loading, while a wallpaper.jpg
        // appears in the app's files directory.
        assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(saved.toPath())));
        assertTrue(new File(utils.getFilesDir(), "wallpaper.jpg").isFile());
    }
}
