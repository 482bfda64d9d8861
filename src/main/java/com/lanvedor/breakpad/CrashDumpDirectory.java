/*
 * Names the breakpad folder under the app's private files directory.
 */
package com.lanvedor.breakpad;

import android.content.Context;

import java.io.File;

/** Where the native crash handler leaves its .dmp files. */
final class CrashDumpDirectory {
    private CrashDumpDirectory() {
    }

    static File getDirectory(Context context) {
        // Only builds the File. Nothing here creates the folder or checks that it exists.
        return new File(context.getFilesDir(), "breakpad");
    }
}
