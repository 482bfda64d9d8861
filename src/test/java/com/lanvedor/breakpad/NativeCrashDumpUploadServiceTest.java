/*
 * Robolectric tests for the service that clears native crash dumps from the crash-dump folder and
 * sends the newest one. The first test fills the folder by hand and calls onHandleWork directly.
 * The second starts the application so the upload job is scheduled, then runs the service with the
 * scheduled job's component and looks for the upload attempt in the log. The dump helper sets each
 * file's size and modification time, the two things the service's choices and the assertions
 * depend on.
 */
package com.lanvedor.breakpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashDumpUploadServiceTest {
    @Test
    public void keepsNewestDumpWhenItCannotBeCompressedAndDeletesTheRest() throws Exception {
        NativeCrashDumpUploadService service = Robolectric.setupService(NativeCrashDumpUploadService.class);
        File dir = CrashDumpDirectory.getDirectory(service);
        dir.mkdirs();
        // Extension matching ignores case: b.DMP is handled with the .dmp files, while notes.txt
        // stays even though it is the oldest file.
        dump(dir, "a.dmp", 1000L, 3);
        dump(dir, "b.DMP", 2000L, 3);
        dump(dir, "c.dmp", 3000L, 0);
        dump(dir, "notes.txt", 500L, 3);

        service.onHandleWork(new Intent());

        String[] left = dir.list();
        Arrays.sort(left);
        // Only the newest dump, the empty one that could not be compressed, and the non-dump file
        // remain.
        assertArrayEquals(new String[]{"c.dmp", "notes.txt"}, left);
    }

    @Test
    public void appStartEnqueuesTheUploadThatSendsTheNewestDumpToTheCrashReporter() throws Exception {
        // JobIntentService keeps its enqueuers (with an earlier test's JobScheduler) per JVM: drop them and start again.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Calling onCreate must leave a pending job with id 2 whose service is the upload service.
        app.onCreate();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(NativeCrashDumpUploadService.class.getName(), job.getService().getClassName());
        File dir = CrashDumpDirectory.getDirectory(app);
        dir.mkdirs();
        dump(dir, "a.dmp", 1000L, 3);
        dump(dir, "b.dmp", 2000L, 3);

        NativeCrashDumpUploadService service = Robolectric.setupService(NativeCrashDumpUploadService.class);
        // The Intent carries the scheduled job's component, as it would when the job runs.
        service.onHandleWork(new Intent().setComponent(job.getService()));

        // Both dumps must be gone afterwards; the upload is proven by a log line naming the
        // minidump upload, which is logged even though no crash server is set.
        assertEquals(0, dir.list().length);
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent |= item.msg.startsWith("crash-reporter/upload/no crash server; [NATIVE] upload_file_minidump");
        }
        assertTrue(sent);
    }

    private static void dump(File dir, String name, long modified, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The timestamp is set after the stream is closed, so no later write can replace the
        // chosen time.
        file.setLastModified(modified);
    }
}
