/*
 * Applies the theme chosen in the apply dialog when the user confirms. It stores the current theme
 * name and the current time in the themes preferences and points the shared download state in
 * ThemeListAdapter at the first theme host. It then flags that a wallpaper should follow and
 * starts the download task. It depends on showApplyDialog having set
 * ThemeListAdapter.themeFileName before the dialog appeared.
 */
package com.lanvedor.plus;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

final class ApplyThemeClickListener implements
		DialogInterface.OnClickListener {

	final ThemeListAdapter owner;

	ApplyThemeClickListener(final ThemeListAdapter app) {
		this.owner = app;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {

		File target = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ BackupHelper.plusDirPath +
				BackupHelper.downloadsDirName
				+ ThemeListAdapter.themeFileName);

		ThemeListAdapter.putStringPreference(
				this.owner.activity, "theme_applied",
				ThemeListAdapter.themeName);

		final Calendar calendar = Calendar
				.getInstance();
		ThemeListAdapter.putLongPreference(
				this.owner.activity,
				"theme_date",
				calendar.getTimeInMillis());

		ThemeListAdapter
				.setBaseUrl("http://203.0.113.10/themes/");

		// themeUrl has to be rebuilt after setBaseUrl, because startDownload and the download task
		// read only themeUrl.
		ThemeListAdapter.themeUrl = ThemeListAdapter.baseUrl
				+ ThemeListAdapter.themeFileName;

		// With this flag set, ThemeDownloadTask.onPostExecute chains the wallpaper download
		// instead of only announcing the file.
		ThemeListAdapter.setWallpaperRequested();

		ThemeListAdapter.startDownload(this.owner);
	}
}
