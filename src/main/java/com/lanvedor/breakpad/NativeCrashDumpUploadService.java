/*
 * Uploads a native crash dump as background work. start enqueues the service; onHandleWork lists
 * the dump files, logs a count event, compresses the kept dump, hands it to the crash reporter and
 * then removes both the dump and its compressed copy. isDumpFile matches names ending in .dmp in
 * any letter case.
 */
package com.lanvedor.breakpad;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.BaseJobIntentService;
import android.support.v4.app.JobIntentService;

import com.NorviLin.ConnectionManager;
import com.lanvedor.fieldstats.events.NativeCrashEvent;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.CacheFileUtils;
import com.lanvedor.util.DumpFileComparator;
import com.lanvedor.util.Log;
import com.lanvedor.util.crash.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

public class NativeCrashDumpUploadService extends BaseJobIntentService
{
    private final CrashReporter crashReporter;
    private final FieldStatsLogger fieldStats;
    
    public NativeCrashDumpUploadService() {
        this.crashReporter = CrashReporter.getInstance();
        this.fieldStats = FieldStatsLogger.getInstance();
    }
    
    public static void start(final Context context) {
        // Every enqueue uses the same service class and job id 2, as JobIntentService expects a
        // fixed id for one service.
        JobIntentService.enqueueWork(context, NativeCrashDumpUploadService.class, 2, new Intent(context, NativeCrashDumpUploadService.class));
    }
    
    @Override
    protected final void onHandleWork(final Intent intent) {
        final File[] listFiles = CrashDumpDirectory.getDirectory(this).listFiles(DumpFileFilter.filter);
        // listFiles returns null when the directory can't be listed, so both null and an empty
        // array end the work before any event is logged.
        if (listFiles == null || listFiles.length == 0) {
            return;
        }
        // Only the first dump after sorting is uploaded; the others are deleted.
        Arrays.sort(listFiles, DumpFileComparator.comparator);
        for (int i = 1; i < listFiles.length; ++i) {
            listFiles[i].delete();
        }
        final NativeCrashEvent nativeCrashEvent = new NativeCrashEvent();
        nativeCrashEvent.type = 0;
        // The count is the number of dumps found, not the number uploaded: three dumps give a
        // count of 3 while only one is sent.
        nativeCrashEvent.count = (long)listFiles.length;
        nativeCrashEvent.source = "native";
        this.fieldStats.log(nativeCrashEvent);
        final File file = listFiles[0];
        File compressFile;
        try {
            compressFile = CacheFileUtils.compressFile(this, file);
            // On a null result or an IOException the original dump stays on disk, so a later run
            // can find it again.
            if (compressFile == null) {
                Log.w("NativeCrashDumpUpload/compress/empty; exit");
                return;
            }
        }
        catch (IOException ex) {
            Log.w("NativeCrashDumpUpload/compress/fail; exit", ex);
            return;
        }
        Log.i("NativeCrashDumpUpload/upload/native crash dmp file: " + compressFile.getAbsolutePath());
        // The file is tagged as a native crash and sent under the field name upload_file_minidump;
        // the result only feeds the log line below.
        final boolean upload = this.crashReporter.upload(false, false, false, false, EnumSet.of(ConnectionManager.CrashFileType.NATIVE), compressFile, "upload_file_minidump");
        final StringBuilder append = new StringBuilder("NativeCrashDumpUpload/upload/success/");
        boolean b;
        if (upload) {
            b = true;
        }
        else {
            b = false;
        }
        Log.i(append.append(b).toString());
        // Both files are removed whether or not the upload succeeded.
        if (file.exists()) {
            file.delete();
        }
        if (compressFile.exists()) {
            compressFile.delete();
        }
    }
    
    static final boolean isDumpFile(final String s) {
        return s.toLowerCase(Locale.US).endsWith(".dmp");
    }
}
