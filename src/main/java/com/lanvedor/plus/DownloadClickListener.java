/*
 * Reads the theme name from the clicked view's tag and resets ThemeListAdapter's static download
 * state before the apply question is shown.
 */
package com.lanvedor.plus;

import android.view.View;

/** A theme's download button: starts a new download of "&lt;theme&gt;.xml" by asking whether to apply it. */
final class DownloadClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    DownloadClickListener(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ThemeListAdapter.themeName = (String) v.getTag();
        // Resetting these static fields keeps values from a previous theme's download from
        // carrying over into this one.
        ThemeListAdapter.downloadStage = 0;
        ThemeListAdapter.wallpaperRequested = false;
        ThemeListAdapter.showApplyDialog(owner, ThemeListAdapter.themeName + ".xml");
    }
}
