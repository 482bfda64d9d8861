/*
 * Tests the theme chooser against a local ThemeServer that serves files from a temporary folder.
 * setUp writes a Themes.xml list of three themes. open builds the Plus screen, points it at the
 * server, clicks the chooser row and starts the chooser from the intent it produced, then waits
 * for the list adapter. The tests cover listing and search, applying a theme that replaces the
 * preferences file, and leaving when the list failed to load.
 */
package com.lanvedor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.testserver.ThemeServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomizedListViewTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private ThemeServer server;

    @Before
    public void setUp() throws Exception {
        // The server serves whatever sits under the temporary root, so the tests change what it
        // returns by writing or deleting files there.
        server = new ThemeServer(root.getRoot());
        StringBuilder xml = new StringBuilder("<themes>");
        for (String title : new String[] {"Ocean", "Amber", "Midnight"}) {
            xml.append("<theme><title>").append(title).append("</title><version>1.0</version>")
                    .append("<date>01/12/26</date><wp>0</wp><likes>3</likes></theme>");
        }
        Files.write(new File(root.getRoot(), "Themes.xml").toPath(), xml.append("</themes>").toString().getBytes());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s; the final
     * assertion fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the chooser from its row on the Plus screen and waits for its list. */
    private CustomizedListView open() throws Exception {
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        // The server URL must be stored before the chooser starts, because the chooser fetches its
        // list from that host.
        BackupHelper.putUtilsPref(utils, DownloadManager.HOST_KEY, server.baseUrl());
        android.preference.Preference row = utils.findPreference("theme_chooser_key");
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        // The row starts the chooser for a result, and the recorded intent is reused so the
        // chooser gets the same extras it would receive in the app.
        ShadowActivity.IntentForResult started = shadowOf(utils).getNextStartedActivityForResult();
        assertEquals(8463, started.requestCode);
        CustomizedListView chooser = Robolectric.buildActivity(CustomizedListView.class, started.intent).setup().get();
        // The adapter appears only after the list is fetched and the main looper has run the
        // result.
        await(() -> chooser.themeList != null && chooser.themeList.getAdapter() != null);
        return chooser;
    }

    /**
     * Each row is inflated through the adapter and its theme_title text read, so the titles come
     * in the order the list shows them.
     */
    private static String[] titles(CustomizedListView chooser) {
        ListAdapter adapter = chooser.themeList.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) adapter.getView(i, null, chooser.themeList).findViewById(R.id.theme_title)).getText().toString();
        }
        return titles;
    }

    @Test
    public void listsTheServersThemesAndSearchFiltersThem() throws Exception {
        CustomizedListView chooser = open();
        assertArrayEquals(new String[] {"Ocean", "Amber", "Midnight"}, titles(chooser));

        shadowOf(chooser).clickMenuItem(R.id.action_search);
        // Searching "M" keeps Amber and Midnight but drops Ocean; Amber's lowercase "m" matches,
        // so the filter ignores case.
        chooser.searchBox.setText("M");
        assertArrayEquals(new String[] {"Amber", "Midnight"}, titles(chooser));
    }

    @Test
    public void applyingAThemeDownloadsItAndRestoresItsSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The served file is named after the theme, under a themes folder, so applying Amber
        // fetches exactly these bytes.
        File served = new File(root.newFolder("themes"), "Amber.xml");
        Files.write(served.toPath(), "<map><boolean name=\"dark_theme_check\" value=\"true\" /></map>".getBytes());
        CustomizedListView chooser = open();

        // Row 1 is Amber in the list from setUp; its download button opens a dialog that must be
        // confirmed.
        chooser.themeList.getAdapter().getView(1, null, chooser.themeList).findViewById(R.id.download_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Applying runs asynchronously, so the test waits until the chooser starts finishing
        // before reading its result.
        await(chooser::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("reboot", false));
        File prefs = new File(chooser.getFilesDir().getParentFile(), "shared_prefs/com.NorviLin_gb.xml");
        // The preferences file beside the app's files directory must equal the served file byte
        // for byte, so applying writes the download as it is.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(prefs.toPath()));
    }

    @Test
    public void backLeavesTheChooserWhoseListFailedToLoad() throws Exception {
        // Without Themes.xml the list fetch fails, which the chooser reports with a toast.
        new File(root.getRoot(), "Themes.xml").delete();
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        BackupHelper.putUtilsPref(utils, DownloadManager.HOST_KEY, server.baseUrl());
        // The chooser is built without the row's intent and relies only on the host stored above.
        CustomizedListView chooser = Robolectric.buildActivity(CustomizedListView.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);

        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }
}
