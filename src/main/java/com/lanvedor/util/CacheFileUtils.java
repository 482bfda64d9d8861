/*
 * Deletes files and directory trees in cache and temporary directories, and writes gzip copies of
 * files into the app cache. Every deletion ends in deleteFile, which logs a failure and reports
 * whether the file is gone. deleteContents and deleteRecursively call each other to walk a tree
 * depth-first, so children go before their directory. deleteOlderThan walks the same way but
 * removes only plain files and leaves every directory in place.
 */
package com.lanvedor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** File deletion and compression for caches and temporary files. */
public final class CacheFileUtils {
    private CacheFileUtils() {
    }

    /** True when the file is gone afterwards, whether or not it existed. */
    public static boolean deleteFile(File file) {
        // A null or missing file counts as success, so deleting the same path twice returns true
        // both times.
        if (file == null || !file.exists() || file.delete()) {
            return true;
        }
        Log.w("cache-file-utils/delete failed " + file.getAbsolutePath());
        return false;
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    /** Deletes everything inside the directory and keeps the directory itself. */
    public static void deleteContents(File dir) {
        // listFiles gives null when dir is not a directory or cannot be read; that case and a null
        // dir both return without doing anything.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    public static void deleteRecursively(File file) {
        // A directory is emptied first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            deleteContents(file);
        }
        deleteFile(file);
    }

    /** Deletes the files under dir last modified more than maxAgeMs ago; directories stay. */
    public static void deleteOlderThan(File dir, long maxAgeMs) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        // Example: a maxAgeMs of 86400000 deletes files not modified for over a day. A file whose
        // time cannot be read reports 0, which always falls before the cutoff.
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        for (File child : children) {
            if (child.isDirectory()) {
                deleteOlderThan(child, maxAgeMs);
            } else if (child.lastModified() < cutoff) {
                deleteFile(child);
            }
        }
    }

    /**
     * Writes a gzip copy of file into the cache dir and returns it; null when the file is empty.
     */
    public static File compressFile(Context context, File file) throws IOException {
        if (file.length() == 0) {
            return null;
        }
        // The copy is named after the source plus ".gz", so an earlier copy of a same-named file
        // is overwritten.
        File compressed = new File(context.getCacheDir(), file.getName() + ".gz");
        // Closing the gzip stream writes its trailer, so the copy is complete only after this
        // block ends.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(compressed))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return compressed;
    }
}
