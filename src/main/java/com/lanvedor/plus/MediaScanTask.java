/*
 * Registers downloaded files with the platform media scanner on a background thread, so other apps
 * can list them. The caller passes bare file names, and each is joined to the downloads directory
 * under external storage.
 */
package com.lanvedor.plus;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

/** Adds the downloaded files (names in the downloads folder) to the media store. */
final class MediaScanTask extends AsyncTask<String, Void, Void> {
    final ThemeListAdapter owner;

    MediaScanTask(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(String... names) {
        // The path is built by plain concatenation, so the separators must already be part of the
        // BackupHelper constants and the names.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + BackupHelper.plusDirPath
                + BackupHelper.downloadsDirName;
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = dir + names[i];
        }
        // Null MIME types let the scanner work out each type from the file itself, and the null
        // callback means no completion notice comes back.
        MediaScannerConnection.scanFile(owner.activity.getApplicationContext(), paths, null, null);
        return null;
    }
}
