/*
 * Tests the update check in WVersionManager against a local server that announces a version code.
 * setUp gives the installed package version code 650 and stores the server's URL under
 * WVersionManager.BASE_KEY. check writes both announcement files, starts the check and waits
 * either for a dialog or for the AsyncTask pool to go quiet. A higher code must show a dialog
 * whose confirm button downloads the APK and starts an install; an equal code must show nothing.
 */
package com.lanvedor.plus;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.NorviLin.testserver.ThemeServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WVersionManagerTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private ThemeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The property is set only when absent, so code that reads http.agent gets a value under
        // the JVM without overriding one already set.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        server = new ThemeServer(root.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 650 is the installed code every announced code is compared against.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 650;
        activity.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit()
                .putString(WVersionManager.BASE_KEY, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The server announces {@code code}; runs the check (until a dialog shows, when one is expected) and returns the dialog, if any. */
    private AlertDialog check(int code, boolean expectDialog) throws Exception {
        // newFolder throws if the folder already exists, so check can run only once per test.
        File files = root.newFolder("files");
        Files.write(new File(files, "WA.txt").toPath(), ("plus_version_code\n" + code + "\n").getBytes());
        // Both the text and the JSON form announce the same code, so the check sees it whichever
        // file it reads.
        Files.write(new File(files, "version.json").toPath(), ("{\"plus_version_code\":" + code
                + ",\"plus_update_url\":\"" + server.baseUrl() + "files/plus.apk\",\"plus_changelog\":\"Fixes\"}").getBytes());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool's task count is recorded before the check starts, so the wait can tell whether
        // the check has queued work yet.
        long started = pool.getTaskCount();
        new WVersionManager(activity).a();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Without a dialog expected, the loop stops only once the pool has taken a new task,
            // finished every task and the main looper is idle, so a null result means the check
            // ran to the end; either wait gives up after 3000 rounds of 10 ms.
            if (expectDialog ? ShadowAlertDialog.getLatestDialog() != null : pool.getCompletedTaskCount() == pool.getTaskCount()
                    && pool.getTaskCount() > started && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            Thread.sleep(10);
        }
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndItsApkIsDownloadedAndInstalled() throws Exception {
        AlertDialog dialog = check(651, true);
        assertNotNull(dialog);
        // For code 651 the dialog shows the version as "6.51", along with the changelog "Fixes".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("6.51"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Fixes"));

        // An APK above the updater's 9 MB floor, which the updater opens twice at once.
        Files.write(new File(root.getRoot(), "files/plus.apk").toPath(), new byte[9_100_000]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        android.content.Intent install = null;
        // The download runs in the background, so the main looper is idled and the started
        // activities polled until the install intent appears.
        for (int i = 0; i < 3000 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at a file of the full served size, so the whole APK was
        // saved before the install started.
        assertEquals(9_100_000L, new File(install.getData().getPath()).length());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // 650 equals the installed code, so the check shows no dialog.
        assertNull(check(650, false));
    }
}
