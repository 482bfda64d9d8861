/*
 * Calls DownloadManager.open on the first URL in the background, so the debug base rewrite and
 * timeouts apply. The byte constructor parameter is ignored.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;

import com.lanvedor.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Whether the file at the URL is on the server (a HEAD request answered 200). */
final class LikeCheckTask extends AsyncTask<String, Void, Boolean> {
    final ThemeListAdapter owner;

    LikeCheckTask(ThemeListAdapter owner, byte unused) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            HttpURLConnection connection = DownloadManager.open(owner.activity, urls[0]);
            // HEAD asks only for the status, so the file itself is not transferred.
            connection.setRequestMethod("HEAD");
            boolean found = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return found;
        } catch (IOException e) {
            Log.w("themes/check/failed " + urls[0], e);
            return false;
        }
    }
}
