/*
 * Lists downloadable themes, one row per map in the given list, and drives applying a chosen
 * theme. Each row is filled from its map's keys (title, date, version, likes, wp, thumbnails,
 * counters), and display choices are read from the themes preferences file. The static fields are
 * the state shared with ThemeDownloadTask and the dialog listeners. showApplyDialog sets
 * themeFileName, ApplyThemeClickListener sets the URL and calls startDownload, and the task
 * reports into progressDialog. finishWithFile then restores the downloaded theme and wallpaper and
 * closes the activity with a result. Starting a new flow overwrites the fields of any earlier one.
 */
package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class ThemeListAdapter extends BaseAdapter {

	/**
	 * getView overwrites themeName and baseUrl for every row it binds, so these fields hold the
	 * last bound row's values until a download flow sets them again.
	 */
	static String themeUrl;
	static String themeName;
	static String firstThemeName;
	static String themeFileName;
	static boolean wallpaperRequested;
	static String baseUrl;
	/**
	 * 0 while the theme file downloads and 1 while its wallpaper downloads. The value selects the
	 * dialog style and messages.
	 */
	static int downloadStage = 0;

	static ProgressDialog progressDialog;
	static ThemeDownloadTask downloadTask;

	SharedPreferences prefs;

	/**
	 * Read once at construction. Every row therefore compares its date against the previous visit
	 * time, even though getView stores a newer one.
	 */
	private final long lastAccessTime;

	public ThemeListAdapter(final Activity a, final ArrayList themes) {

		this.activity = a;
		this.themes = themes;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loader = new DownloadManager(activity.getApplicationContext());
		this.lastAccessTime = activity.getSharedPreferences(
				"com.NorviLin_themesprefs", Context.MODE_PRIVATE).getLong("lastaccess", 0);

	}

	/**
	 * Picks the largest power of 1024 that v strictly exceeds. For example, 1536 gives 1.50KB,
	 * while values up to and including 1024 come back as plain digits.
	 */
	static String formatSize(final long v) {
		final String[] units = { "", "KB", "Mb", "Gb", "Tb", "Pb", "E" };
		for (int i = 6; i > 0; i--) {
			final double step = Math.pow(1024.0, i);
			if (v > step)
				return String.format("%3.2f%s", v / step, units[i]);
		}
		return Long.toString(v);
	}

	/**
	 * Applies a downloaded theme. It queues a media scan unless the target is a wallpaper and
	 * restores the config from the target. It then looks beside the target for NAME_wallpaper.jpg,
	 * restoring it when present and deleting wallpaper files when absent. Finally it returns
	 * RESULT_OK with the file URI and a reboot extra, and finishes the activity.
	 */
	static void finishWithFile(final ThemeListAdapter app, final File target) {
		final MediaScanTask task = new MediaScanTask(app);

		if (!target.getName().contains("wallpaper.jpg"))
			task.execute(new String[] { target.getName() });

		BackupHelper.restoreGbConfig(target.getAbsolutePath(), app.activity);

		// Takes the directory part of the path with a trailing slash. For example,
		// /sdcard/x/Dark.xml gives /sdcard/x/, so the wallpaper checked is
		// /sdcard/x/Dark_wallpaper.jpg.
		final String strtodel = target.getAbsolutePath().substring(
				0,
				target.getAbsolutePath().lastIndexOf(File.separator))
				+ "/";

		final String mWallpaperFile = target.getName().substring(0,
				target.getName().lastIndexOf(".")) + "_wallpaper.jpg";

		final File target_wallpaper_file = new File(strtodel + mWallpaperFile);
		if (target_wallpaper_file.exists())
			BackupHelper.restoreWallpaper(strtodel + mWallpaperFile,
					app.activity);

		if (!target_wallpaper_file.exists())
			BackupHelper.deleteWallpaperFiles(app.activity);

		final Intent i = new Intent();
		i.putExtra("reboot", true);
		i.setData(Uri.fromFile(target));
		app.activity.setResult(Activity.RESULT_OK, i);
		app.activity.finish();
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose yes or no. themeFileName is set
	 * first because the yes handler builds the URL from it.
	 */
	static void showApplyDialog(final ThemeListAdapter app, final String filename) {

		themeFileName = filename;
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				app.activity);

		builder.setTitle(filename);

		builder.setMessage(R.string.theme_apply_message);
		builder.setIcon(android.R.drawable.ic_menu_set_as);
		builder.setCancelable(false);
		final DialogInterface.OnClickListener dialogClickListener = new ApplyThemeClickListener(
				app);

		builder.setPositiveButton(R.string.yes, dialogClickListener);

		builder.setNegativeButton(R.string.no, new DeclineThemeClickListener(app));

		builder.show();
	}

	static void setBaseUrl(final String url) {
		baseUrl = url;
	}

	private static LayoutInflater inflater = null;
	public DownloadManager loader;
	Activity activity;
	private ArrayList themes;

	/**
	 * commit writes synchronously, so the value is stored before this call returns;
	 * putStringPreference does the same.
	 */
	static void putLongPreference(final Context c, final String key, final long value) {

		final SharedPreferences settings = c.getSharedPreferences(
				"com.NorviLin_themesprefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();

	}

	static void putStringPreference(final Context c, final String key, final String value) {

		final SharedPreferences settings = c.getSharedPreferences(
				"com.NorviLin_themesprefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();

	}

	static void clearProgressDialog() {
		progressDialog = null;
	}

	/**
	 * Stops the loader's executor first; after shutdownNow it accepts no new work. When
	 * BackupHelper reports usable storage, it opens a new cancelable dialog (a spinner in stage 0,
	 * horizontal with the wallpaper message in stage 1) and runs a new task on themeUrl. Any
	 * exception during setup is only logged.
	 */
	static void startDownload(final ThemeListAdapter app) {

		app.loader.executor.shutdownNow();

		if (BackupHelper.getStorageState() > 0)
			try {

				BackupHelper.ensureDownloadsDir();

				progressDialog = new ProgressDialog(app.activity);
				progressDialog.setCancelable(true);

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				if (downloadStage == 1)
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				if (downloadStage == 1) {

					progressDialog.setMessage(app.activity.getResources()
							.getString(R.string.theme_download_message_wp));
				}

				progressDialog.setProgress(0);
				progressDialog.show();

				downloadTask = new ThemeDownloadTask(app, (byte) 0);

				downloadTask.execute(new String[] { themeUrl });

			} catch (final Exception e) {
				e.printStackTrace();
			}
		else
			Toast.makeText(app.activity, "ERROR: no_media_message", Toast.LENGTH_LONG).show();
	}

	static void setFileName(final String filename) {
		themeFileName = filename;

	}

	/**
	 * Reads the text as day/month/two-digit year at local midnight and returns epoch milliseconds.
	 */
	private static long parseDate(final String sDate) {

		long millisDate = 0;
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		Date date = null;
		try {
			date = sdf.parse(sDate);

		} catch (final ParseException e1) {

			e1.printStackTrace();
		}

		millisDate = date.getTime();

		return millisDate;
	}

	private void saveFirstTheme(final String first) {
		putStringPreference(activity, "firsttheme", first);
	}

	static void setWallpaperRequested() {
		wallpaperRequested = true;
	}

	/**
	 * Runs LikeCheckTask on themeUrl and blocks on get() for its Boolean. From Honeycomb on,
	 * executeOnExecutor with the thread pool avoids the serial executor that execute uses there.
	 * Any exception, including interruption, yields false.
	 */
	@SuppressLint("NewApi")
	final boolean isRemoteAvailable() {
		boolean isAvailable = false;

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				isAvailable = (new LikeCheckTask(this, (byte) 0)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { themeUrl }).get())
						.booleanValue();
			else
				isAvailable = (new LikeCheckTask(this, (byte) 0).execute(
						new String[] { themeUrl }).get()).booleanValue();

		} catch (final Exception e) {
		}
		return isAvailable;
	}

	private long getLastAccessTime() {

		return this.lastAccessTime;

	}

	private String getFirstTheme() {
		return this.activity
				.getSharedPreferences("com.NorviLin_themesprefs", Context.MODE_PRIVATE)
				.getString("firsttheme", "");
	}

	public final int getCount() {
		return this.themes.size();
	}

	public final Object getItem(final int position) {
		// Returns the position itself, not the theme map.
		return Integer.valueOf(position);
	}

	public final long getItemId(final int position) {
		return position;
	}

	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		// convertView is reused when supplied, so every view below has to be set again for each
		// row.
		View v = convertView;
		if (convertView == null) {

			v = inflater.inflate(R.layout.theme_entry, null);

		}

		this.prefs = this.activity.getSharedPreferences(
				"com.NorviLin_themesprefs", Context.MODE_PRIVATE);

		final TextView textTitle = (TextView) v.findViewById(R.id.theme_title);
		final TextView textVersion = (TextView) v.findViewById(R.id.theme_version);
		final TextView textDate = (TextView) v.findViewById(R.id.theme_date);
		final ImageView imageThumb = (ImageView) v
				.findViewById(R.id.ivThumbnail);
		final ImageView imageThumb2 = (ImageView) v
				.findViewById(R.id.ivThumbnail2);
		final ImageView imageThumb3 = (ImageView) v
				.findViewById(R.id.ivThumbnail3);

		final ImageView imageLikes = (ImageView) v
				.findViewById(R.id.likesImage);

		final TextView textLikes = (TextView) v.findViewById(R.id.likesNumber);

		final ImageView iconWallpaper = (ImageView) v
				.findViewById(R.id.ivWallpaper);

		final TextView textViews = (TextView) v.findViewById(R.id.tvViews);

		// themes_show_downloads chooses the counter. 0 hides it, 1 shows total downloads and 2
		// shows today's views in a highlight color.
		textViews
				.setTextColor(this.prefs.getInt("themes_show_downloads", 0) == 2 ? 0xff33b5e5
						: 0xffffffff);

		final TextView tViewT = (TextView) v.findViewById(R.id.tvViewsTitle);

		if (this.prefs.getInt("themes_show_downloads", 0) == 2)
			tViewT.setText(this.activity.getResources()
					.getString(R.string.theme_views).toUpperCase());

		if (this.prefs.getInt("themes_show_downloads", 0) == 1)
			tViewT.setText(this.activity.getResources()
					.getString(R.string.theme_downloads_title).toUpperCase());

		if (this.prefs.getInt("themes_show_downloads", 0) == 0) {

			textViews.setVisibility(View.INVISIBLE);
			tViewT.setVisibility(View.INVISIBLE);

		} else {
			textViews.setVisibility(View.VISIBLE);
			tViewT.setVisibility(View.VISIBLE);

		}

		final boolean showWp = this.prefs.getBoolean(
				"themes_show_if_wallpaper_key", false);

		HashMap<String, String> data = new HashMap<String, String>();
		data = (HashMap<String, String>) this.themes.get(position);

		// Overwrites the shared static themeName. The download button and the row keep their own
		// copy in their tags.
		themeName = data.get("title");

		if (position == 0)
			firstThemeName = themeName;

		// baseUrl is reset from the stored themes_files setting on every bind.
		baseUrl = BackupHelper.getUtilsPref(
				this.activity.getApplicationContext(), "themes_files");

		textTitle.setText(data.get("title"));
		textTitle.setTag(data.get("title"));
		final String tmpDate = data.get("date");
		textDate.setText(tmpDate);
		textVersion.setText(data.get("version"));

		textViews
				.setText((this.prefs.getInt("themes_show_downloads", 0) == 2 ? data
						.get("today") : data.get("total")));

		textViews.setTag(data.get("title"));

		textLikes.setText(data.get("likes"));

		if (data.get("wp").contains("1") && showWp) {
			iconWallpaper.setVisibility(View.VISIBLE);
			iconWallpaper.setImageResource(2130839756);
		} else {
			iconWallpaper.setImageResource(0);
			iconWallpaper.setVisibility(View.INVISIBLE);
		}

		try {

			this.prefs.getInt("themes_show_downloads", 0);

			boolean newThemes = false;

			final long tDate = parseDate(tmpDate);

			long diff2 = 0;

			// A row is new when its date is after the last visit. It is also new when its date is
			// at most one day (86400000 ms) before the last visit and the saved first theme
			// differs both from the list's first title and from this row's title.
			diff2 = tDate - getLastAccessTime();

			if (diff2 > 0)
				newThemes = true;

			if (diff2 < 0 && diff2 >= -86400000
					&& !getFirstTheme().equals(((HashMap<String, String>) this.themes.get(0)).get("title"))) {
				if (!getFirstTheme().equals(themeName))
					newThemes = true;
				else
					saveFirstTheme(firstThemeName);

				// From the fifth row on, and for any row more than two days (172800000 ms) old,
				// the current first title is saved. Once the saved title equals the list's first
				// title, the one-day branch above is skipped.
				if (position >= 4)
					saveFirstTheme(firstThemeName);
			}

			final Calendar c2 = Calendar.getInstance();
			if (c2.getTimeInMillis() - tDate > 172800000)
				saveFirstTheme(firstThemeName);

			final String thumbUrl = data.get("thumb_url");

			this.loader.loadImage(thumbUrl, imageThumb, newThemes);

			final String thumbUrl2 = data.get("thumb_url_2");

			this.loader.loadImage(thumbUrl2, imageThumb2, newThemes);

			final String thumbUrl3 = data.get("thumb_url_3");

			this.loader.loadImage(thumbUrl3, imageThumb3, newThemes);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		final Button buttonDownload = (Button) v
				.findViewById(R.id.download_btn);

		buttonDownload.setTag(themeName);

		final ThumbnailClickListener linstener = new ThumbnailClickListener(
				this);

		// Each thumbnail keeps its own URL in its tag; the three views share one listener, and the
		// tag is what tells them apart.
		imageThumb.setTag(data.get("thumb_url"));

		imageThumb.setOnClickListener(linstener);

		imageThumb2.setTag(data.get("thumb_url_2"));

		imageThumb2.setOnClickListener(linstener);

		imageThumb3.setTag(data.get("thumb_url_3"));

		imageThumb3.setOnClickListener(linstener);

		v.setTag(themeName);

		final OnClickListener downloadListener = new DownloadClickListener(this);

		final OnClickListener viewsListener = new ViewsClickListener(this);

		final OnClickListener wallListener = new WallpaperClickListener(this);

		textViews.setOnClickListener(viewsListener);

		iconWallpaper.setOnClickListener(wallListener);

		buttonDownload.setOnClickListener(downloadListener);

		final String likesURL = BackupHelper.filesUrl
				+ "logs/send-likes.php?t=" + themeName;

		final String where = themeName;

		final String keyValue = where + "-like";

		// Like state is kept under the key TITLE-like. Any stored value without a 0 shows as
		// liked; an unset key reads "0" and shows the plain icon.
		final String likeVal = this.prefs.getString(keyValue, "0");

		imageLikes.setTag(likeVal);

		imageLikes.setImageResource(!likeVal.contains("0") ? R.drawable.liked
				: R.drawable.like);

		textLikes.setTag(likesURL);
		imageLikes
				.setOnClickListener(new LikeClickListener(this, imageLikes, textLikes));

		final Calendar c = Calendar.getInstance();
		// Every bind stores the current time as lastaccess. The constructor has already read the
		// old value, so only a later adapter sees this one.
		putLongPreference(ThemeListAdapter.this.activity, "lastaccess",
				c.getTimeInMillis());

		return v;
	}

}
