/*
 * Hands out file paths inside a fixed media_out folder under the app's cache directory.
 */
package com.NorviLin;

import android.content.Context;

import java.io.File;

/** The private directory where media being prepared for sending (transcodes, temp files) is written. */
public final class DataDirectory {
    private final File dir;

    public DataDirectory(Context context) {
        this.dir = new File(context.getCacheDir(), "media_out");
    }

    public final File resolve(String name) {
        // The folder is made again on every call, since cache files may be cleared between calls;
        // mkdirs does nothing when it already exists.
        dir.mkdirs();
        return new File(dir, name);
    }
}
