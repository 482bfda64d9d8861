/*
 * Tests the clean-up dialog that the Plus screen shows on opening when logs and cache take up
 * space. setUp writes a 100-byte log, a 50-byte cache file and a 70-byte message-database backup.
 * The first test reads the counts from the dialog, confirms it and checks what was deleted. The
 * second raises the stored limit and expects no dialog.
 */
package com.lanvedor.plus;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheSizeCalculatorTest {
    private File log;
    private File cache;
    private File backup;

    private static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Running AsyncTask work inline on the calling thread makes the size count and the
        // deletion finish before the assertions, with no background thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File sd = Environment.getExternalStorageDirectory();
        // The log lives under the app's files directory, while the cache and the backup live on
        // external storage.
        log = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Logs"), "app.log", 100);
        cache = write(new File(sd, "WhatsApp/PLUS/cache"), "1234", 50);
        backup = write(new File(sd, "WhatsApp/Databases"), "msgstore.db.crypt12", 70);
    }

    @Test
    public void dialogCountsTheFilesAndClearsThem() {
        Robolectric.buildActivity(Utils.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Only the log and cache lines are counted: 1 file of 100 bytes and 1 of 50 bytes.
        assertTrue(message, message.startsWith("LOGS: 1 file(s) 100 Bytes"));
        assertTrue(message, message.contains("CACHE: 1 file(s) 50 Bytes"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts follow-up work, so the main looper is idled before the files are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.exists());
        assertFalse(cache.exists());
        // Message database backups are never deleted.
        assertTrue(backup.exists());
        // 150 bytes is the log's 100 plus the cache's 50; the 70-byte backup is not counted.
        assertEquals("Space freed: 150 Bytes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDialogUnderTheLimit() {
        // The limit is stored in the preferences file the screen reads before the activity is
        // built, since the check runs when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.NorviLin_gb", Context.MODE_PRIVATE).edit()
                .putInt("clean_checking_limit_picker", 1).commit();
        Robolectric.buildActivity(Utils.class).setup();
        // With the limit at 1, the files written in setUp count as under it, so no dialog shows
        // and the log stays.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(log.exists());
    }
}
