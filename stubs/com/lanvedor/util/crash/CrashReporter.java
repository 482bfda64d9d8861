// Stand-in for the crash-report uploader: its crash server is not named anywhere, so no upload can be made and each one fails.
package com.lanvedor.util.crash;

import com.NorviLin.ConnectionManager;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.EnumSet;

public final class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public boolean upload(boolean flag1, boolean flag2, boolean flag3, boolean flag4, EnumSet<ConnectionManager.CrashFileType> types, File file, String field) {
        Log.w("crash-reporter/upload/no crash server; " + types + " " + field + " " + file.getName() + " not sent");
        return false;
    }
}
