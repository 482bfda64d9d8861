/*
 * Runs two alarm tasks against a freshly created AlarmService, signed pre-key rotation and
 * thumbnail cache cleanup, and checks their effects through the service's own fields. The tasks
 * are called through run() directly instead of being scheduled. setUp resets shared singletons
 * before the service is built, so each test starts from new stores.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ContactStore;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private AlarmService service;

    @Before
    public void setUp() throws Exception {
        // The reset has to come before buildService, because create() would otherwise pick up
        // stores left over from an earlier test.
        SingletonReset.reset(AxolotlStore.class, AbTestConfig.class, FileStore.class, MediaStorage.class, ContactStore.class, AppConfig2.class);
        service = Robolectric.buildService(AlarmService.class).create().get();
    }

    @Test
    public void rotatesSignedPreKeyOnlyWhenDue() {
        int before = service.keyManager.signedPreKeyStore.getSignedPreKey().id;
        // 2592000000 ms is 30 days, and the extra 1000 ms puts the stored rotation time one second
        // further back, so the first run below sees a rotation that is due.
        long monthAgo = service.clock.now() - 2592000000L - 1000L;
        service.preferences.edit().putLong("dithered_last_signed_prekey_rotation", monthAgo).commit();

        new SignedPreKeyRotationAlarm(service).run();
        int rotated = service.keyManager.signedPreKeyStore.getSignedPreKey().id;
        assertNotEquals(before, rotated);
        // The stored timestamp has to move past monthAgo, and this is what makes the second run a
        // no-op.
        assertTrue(service.preferences.sharedPreferences.getLong("dithered_last_signed_prekey_rotation", 0) > monthAgo);

        // A second run straight after the first must keep the same key ID, which shows the task
        // rotates only when the interval has passed.
        new SignedPreKeyRotationAlarm(service).run();
        assertEquals(rotated, service.keyManager.signedPreKeyStore.getSignedPreKey().id);
    }

    @Test
    public void cleanerDeletesOldestThumbnailsPastTheLimit() throws Exception {
        File dir = service.fileStorage.directories.getDir(".Thumbs");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // Registers external storage with 1<<20 blocks, of which 1<<18 are free and 1<<18
        // available, so the cleaner reads these sizes instead of real disk values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        long now = System.currentTimeMillis();
        // This file is only 10 bytes but eight days old, and the test expects it gone, so age
        // alone is enough to remove a thumbnail.
        File weekOld = thumb(dir, "a", 10, now - 8 * 86400000L);
        // Three 8,000,000-byte files aged three, two and one hours. The assertions expect only the
        // oldest of them deleted, so the cleaner removes oldest-first and stops once the rest fit.
        File oldest = thumb(dir, "b", 8000000, now - 3 * 3600000L);
        File middle = thumb(dir, "c", 8000000, now - 2 * 3600000L);
        File newest = thumb(dir, "d", 8000000, now - 3600000L);

        new ThumbnailCacheCleaner(service, null).run();

        assertFalse(weekOld.exists());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
    }

    /**
     * setLength gives the file its size without writing data. setLastModified is asserted because
     * a silent failure would make the age ordering meaningless.
     */
    private static File thumb(File dir, String name, long length, long lastModified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        assertTrue(file.setLastModified(lastModified));
        return file;
    }
}
