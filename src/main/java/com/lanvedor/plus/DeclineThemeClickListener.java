/*
 * On the negative button, points ThemeListAdapter's shared static download state at the theme
 * files folder and starts the download through the adapter.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;

/** "No" to applying: downloads the theme file only, from the theme files folder. */
final class DeclineThemeClickListener implements DialogInterface.OnClickListener {
    final ThemeListAdapter owner;

    DeclineThemeClickListener(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThemeListAdapter.setBaseUrl(BackupHelper.getUtilsPref(owner.activity, "themes_files"));
        // Order matters: baseUrl is read after setBaseUrl has replaced it, and themeFileName is
        // used as it is already stored.
        ThemeListAdapter.themeUrl = ThemeListAdapter.baseUrl + ThemeListAdapter.themeFileName;
        ThemeListAdapter.startDownload(owner);
    }
}
