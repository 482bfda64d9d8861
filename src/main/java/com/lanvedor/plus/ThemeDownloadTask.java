/*
 * Downloads one theme file in the background into the downloads folder under external storage,
 * reporting byte counts to ThemeListAdapter's shared progress dialog. Its inputs and outputs are
 * ThemeListAdapter's static fields: themeUrl is the source, themeFileName names the target, and
 * downloadStage says which stage runs (0 for the theme, 1 for its wallpaper). On failure,
 * onPostExecute may retry once against the second theme host. On success it either announces the
 * file or, when wallpaperRequested is set, fetches the matching _wallpaper.jpg and then applies
 * the theme through finishWithFile.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.NorviLin.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is a raw AsyncTask. The params are Strings, progress values are Integers and the result is
 * an Integer byte count, all cast by hand in the overrides.
 */
final class ThemeDownloadTask extends AsyncTask {

	final ThemeListAdapter owner;

	private ThemeDownloadTask(final ThemeListAdapter app) {
		super();
		this.owner = app;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	ThemeDownloadTask(final ThemeListAdapter threadMessageHandler,
			final byte em) {
		this(threadMessageHandler);
	}

	/**
	 * Content length reported by the server, which is -1 when unknown. It is the progress maximum
	 * and appears in the stage-1 message.
	 */
	int fileSize;
	File targetFile;

	{
		// targetFile starts at the storage root and downloadFile rebuilds it in place, so
		// downloadFile must run only once per task.
		this.targetFile = Environment.getExternalStorageDirectory();
	}

	/**
	 * Returns the number of bytes copied, or 0 after any exception, so onPostExecute treats any
	 * value of 0 or less as failure. On cancellation the partial count is returned, but AsyncTask
	 * then calls onCancelled instead of onPostExecute.
	 */
	private Integer downloadFile(final String... sUrl) {

		InputStream input = null;
		OutputStream output = null;
		URLConnection connection = null;

		long count = 0;

		try {
			// Only the first argument is used; it is the themeUrl passed by startDownload.
			final URL url = new URL(DownloadManager.resolve(this.owner.activity, sUrl[0]));
			connection = url.openConnection();
			connection.connect();

			// this will be useful so that you can show a typical 0-100%
			// progress bar
			this.fileSize = connection.getContentLength();

			// The maximum is the byte length, so progress values are raw byte counts. For example,
			// a 2048-byte file ends at 2048 of 2048.
			ThemeListAdapter.progressDialog.setMax(this.fileSize);

			this.targetFile = new File(this.targetFile.getAbsolutePath()
					+ BackupHelper.plusDirPath
					+ BackupHelper.downloadsDirName);

			this.targetFile.mkdirs();
			final File downloadsDir = this.targetFile;
			this.targetFile = new File(this.targetFile,
					ThemeListAdapter.themeFileName);

			// The canonical target path must begin with the downloads folder. A name such as ../x
			// resolves outside it and is rejected here, which lands in the catch with a count of
			// 0.
			if (!isInsideDir(downloadsDir, this.targetFile))
				throw new IOException("Invalid theme file name: "
						+ ThemeListAdapter.themeFileName);

			// url.openStream opens a new connection for the body; the first connection supplies
			// only the content length.
			input = new BufferedInputStream(url.openStream());

			output = new FileOutputStream(this.targetFile);
			final byte data[] = new byte[1024];

			int size = 0;

			// The running total is published before each write. For example, reads of 1024, 1024
			// and 500 bytes publish 1024, 2048 and 2548.
			while ((size = input.read(data)) != -1) {
				count += size;

				this.publishProgress(new Integer[] { (int) count });

				output.write(data, 0, size);

				// Cancellation is checked after each chunk; the partial file is deleted and the
				// loop ends.
				if (this.isCancelled()) {

					ThemeListAdapter.progressDialog.dismiss();
					this.targetFile.delete();
					output.close();
					break; // this is also useful for cancelation
				}
			}

			output.flush();
			output.close();
			input.close();
		} catch (final Exception e) {
			Log.d("Exception", e.toString());
			// Any failure, including a rejected file name, resets the count to 0 so that
			// onPostExecute takes the failure path.
			count = 0;
		}
		return (int) count;

	}

	/**
	 * Appending the separator stops a sibling such as downloads2 from matching the prefix
	 * downloads. Both paths are canonical, so .. segments are resolved before the comparison.
	 */
	private static boolean isInsideDir(final File dir, final File file)
			throws IOException {
		final String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	protected final Object doInBackground(final Object... obj1) {
		// execute receives a String[] as its varargs array, so that same array arrives here and
		// the cast succeeds.
		return this.downloadFile((String[]) obj1);

	}

	@Override
	protected final void onCancelled() {

		// This runs instead of onPostExecute once the task is cancelled. A duration of 0 equals
		// Toast.LENGTH_SHORT.
		Toast.makeText(this.owner.activity,
				this.owner.activity.getString(R.string.theme_error), 0)
				.show();
	}

	@Override
	protected final void onPostExecute(final Object obj2) {

		final Integer result = (Integer) obj2;

		super.onPostExecute(result);

		// dismiss the dialog after the file was downloaded
		try {
			// The static dialog is nulled so that the next startDownload builds a new one.
			// Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
			// which is why it is caught.
			if (ThemeListAdapter.progressDialog != null) {
				ThemeListAdapter.progressDialog.dismiss();
				ThemeListAdapter.clearProgressDialog();
			}
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}

		// On failure, the task gives up if baseUrl already names either theme host. Otherwise it
		// switches to the second host and tries again. Because the retry sets the second host,
		// another failure stops here, so at most one retry follows.
		if (result <= 0) {

			if (ThemeListAdapter.baseUrl.contains("http://203.0.113.10")
					|| ThemeListAdapter.baseUrl.contains("http://203.0.113.20")) {

				Toast.makeText(
						this.owner.activity,
						"ERROR: "
								+ this.owner.activity
										.getString(R.string.theme_check_url),
						Toast.LENGTH_LONG).show();
			} else {

				ThemeListAdapter.setBaseUrl("http://203.0.113.20/themes/");

				ThemeListAdapter.themeUrl = ThemeListAdapter.baseUrl
						+ ThemeListAdapter.themeFileName;

				// isRemoteAvailable waits for its check task's result before this branch
				// continues.
				if (this.owner.isRemoteAvailable())
					ThemeListAdapter.startDownload(this.owner);
				else
					Toast.makeText(
							this.owner.activity,
							"ERROR: "
									+ this.owner.activity
											.getString(R.string.theme_check_url),
							Toast.LENGTH_LONG).show();
			}
		}

		String fileName = "";

		if (result > 0) {

			// Without a wallpaper request, the downloaded path is only announced.
			if (!ThemeListAdapter.wallpaperRequested)
				Toast.makeText(this.owner.activity,
						"File downloaded: " + this.targetFile.getAbsolutePath(), Toast.LENGTH_SHORT)
						.show();

			// downloadStage 0 means the theme file has just finished; any other value means the
			// wallpaper has.
			if (ThemeListAdapter.wallpaperRequested)
				if (ThemeListAdapter.downloadStage == 0)
					try {
						// The extension is stripped. For example, Dark.xml gives themeName Dark
						// and the next file Dark_wallpaper.jpg. A name with no dot makes
						// lastIndexOf return -1 and substring throw, which the catch below
						// reports.
						ThemeListAdapter.themeName = this.targetFile
								.getName().substring(
										0,
										this.targetFile.getName()
												.lastIndexOf("."));

						fileName = ThemeListAdapter.themeName
								+ "_wallpaper.jpg";

						ThemeListAdapter.setFileName(fileName);

						// The wallpaper is always requested from the first host, whichever host
						// served the theme.
						ThemeListAdapter
								.setBaseUrl("http://203.0.113.10/themes/");
						ThemeListAdapter.themeUrl = ThemeListAdapter.baseUrl
								+ ThemeListAdapter.themeFileName;

						// Stage 1 is set before startDownload so the new dialog gets the
						// horizontal style and wallpaper message. If the wallpaper is not
						// reachable, the theme file is applied directly.
						if (this.owner.isRemoteAvailable()) {
							ThemeListAdapter.downloadStage = 1;
							ThemeListAdapter.setWallpaperRequested();
							ThemeListAdapter.startDownload(this.owner);
						} else
							ThemeListAdapter.finishWithFile(this.owner,
									this.targetFile);

					} catch (final StringIndexOutOfBoundsException error) {
						Toast.makeText(
								this.owner.activity,
								this.owner.activity
										.getString(R.string.theme_download_error),
								Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				else {
					// Recovers the theme name, for example from Dark_wallpaper.jpg to Dark. It
					// then applies Dark.xml from the downloads folder rather than the wallpaper
					// just saved.
					ThemeListAdapter.setFileName(ThemeListAdapter.themeFileName
							.replaceAll("_wallpaper.jpg", ""));

					this.targetFile = Environment
							.getExternalStorageDirectory();

					this.targetFile = new File(
							this.targetFile.getAbsolutePath()
									+ BackupHelper.plusDirPath
									+ BackupHelper.downloadsDirName,
							ThemeListAdapter.themeFileName + ".xml");

					ThemeListAdapter.finishWithFile(this.owner,
							this.targetFile);
				}
		}

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// In stage 1 the message set by startDownload is kept here; onProgressUpdate replaces it
		// with a detailed one.
		if (ThemeListAdapter.downloadStage != 1)
			ThemeListAdapter.progressDialog.setMessage(this.owner.activity
					.getResources().getString(R.string.theme_download_message)
					+ ThemeListAdapter.themeFileName);

		ThemeListAdapter.progressDialog.setProgress(0);

		ThemeListAdapter.progressDialog
				.setOnCancelListener(new DownloadCancelListener(this));

	}

	@Override
	protected final void onProgressUpdate(final Object... values) {
		final Integer[] val = (Integer[]) values;

		// Progress can still arrive after onPostExecute has nulled the dialog, hence the null
		// check.
		if (val != null && ThemeListAdapter.progressDialog != null)
			try {
				super.onProgressUpdate(val);

				// In stage 1 the message is rewritten on every update with the file name and its
				// formatted size. For example, a fileSize of 3145728 shows as 3.00Mb.
				if (ThemeListAdapter.downloadStage == 1)
					ThemeListAdapter.progressDialog.setMessage(this.owner.activity.getString(R.string.dialog_downloading_themefiles)
							+ "\n"
							+ ThemeListAdapter.themeFileName
							+ "\n\n"
							+ this.owner.activity
									.getString(R.string.theme_file_size)
							+ ThemeListAdapter.formatSize(this.fileSize)
							+ "\n\n"
							+ this.owner.activity
									.getString(R.string.theme_wallpaper_desc));

				ThemeListAdapter.progressDialog.setProgress(val[0]);

			} catch (final NullPointerException e) {
				e.printStackTrace();
			}
	}

}
