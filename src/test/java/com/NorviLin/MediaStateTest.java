/*
 * Verifies that starting the application registers for media storage changes. After App.onCreate
 * with storage mounted, MediaStorage reports itself available. An ACTION_MEDIA_UNMOUNTED
 * broadcast, delivered once the main looper is idled, then sets its blocked flag.
 */
package com.NorviLin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.NorviLin.core.MediaStorage;
import com.lanvedor.util.DiskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStateTest {
    @Test
    public void theStartWatchesMediaStorageAndSeesItUnmounted() throws Exception {
        SingletonReset.reset(MediaStateManager.class, DiskInfo.class, MediaStorage.class);
        // The state is set before onCreate so the initial check sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(MediaStorage.getInstance().isUnavailable());

        // The environment state changes along with the broadcast, so any code that rereads the
        // state on receipt sees storage unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MediaStorage.getInstance().blocked);
    }
}
