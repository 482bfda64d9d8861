package com.lanvedor.breakpad;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashDumpUploadServiceTest {
    @Test
    public void keepsNewestDumpWhenItCannotBeCompressedAndDeletesTheRest() throws Exception {
        NativeCrashDumpUploadService service = Robolectric.setupService(NativeCrashDumpUploadService.class);
        File dir = CrashDumpDirectory.getDirectory(service);
        dir.mkdirs();
        dump(dir, "a.dmp", 1000L, 3);
        dump(dir, "b.DMP", 2000L, 3);
        dump(dir, "c.dmp", 3000L, 0);
        dump(dir, "notes.txt", 500L, 3);

        service.onHandleWork(new Intent());

        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"c.dmp", "notes.txt"}, left);
    }

    private static void dump(File dir, String name, long modified, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
    }
}
