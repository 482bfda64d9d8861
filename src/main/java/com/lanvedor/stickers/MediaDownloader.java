/*
 * Downloads a URL into a local file with HttpURLConnection, through one shared instance.
 */
package com.lanvedor.stickers;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a media file (a sticker, an ad's image) from its url into a local file. */
public final class MediaDownloader {
    private static final MediaDownloader INSTANCE = new MediaDownloader();

    public static MediaDownloader getInstance() {
        return INSTANCE;
    }

    /** Tries up to {@code retries} times; true once the whole body is in {@code file}. */
    public boolean downloadFile(String url, File file, int retries) {
        // Math.max makes at least one attempt even when retries is zero or negative; retries 3
        // gives attempts 0, 1 and 2.
        for (int attempt = 0; attempt < Math.max(1, retries); attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // FileOutputStream truncates the file, so each retry starts from an empty file
                // instead of adding to a partial one.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w("media-downloader/fail " + attempt + " " + url, e);
                // A failed attempt deletes whatever is at file, even a file that existed before
                // the call.
                file.delete();
            }
        }
        return false;
    }
}
