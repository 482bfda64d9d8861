/*
 * Downloads an APK in the background into a downloads folder under external storage and shows
 * progress in the shared download dialog that WVersionManager holds. onPreExecute resets the
 * dialog and wires its cancel listener. download then streams the bytes and publishes the running
 * byte count, which onProgressUpdate uses to rewrite the dialog message and bar. onPostExecute
 * dismisses the dialog and acts on the returned status: the content length on success, 2 on
 * cancellation and -1 on any exception. The file path and total length are fields set on the
 * worker thread and read by the later UI callbacks.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ApkDownloader extends AsyncTask
{

	private OutputStream outputStream;
  /**
   * Starts as the external storage root; download replaces it first with the target folder and
   * then with the APK file inside it, so later callbacks see the full file path.
   */
  File downloadFile = Environment.getExternalStorageDirectory();
  /**
   * Content length from the response headers; it is -1 when the server sends none, and that value
   * also becomes the dialog maximum.
   */
  int totalLength;
  final WVersionManager manager;

  private ApkDownloader(WVersionManager manager)
  {
    this.manager = manager;
  }

  /**
   * The byte argument is ignored and only selects this package-visible overload.
   */
  ApkDownloader(WVersionManager manager, byte unused)
  {
    this(manager);
  }

  private Integer download(String[] urls)
  {
    try
    {
      URL myUrl = new URL(urls[0]);
      // Recorded so that onPostExecute can tell whether this attempt used the main download URL
      // when deciding to retry.
      WVersionManager.setCurrentUrl(this.manager, urls[0]);
      
      HttpURLConnection conn = (HttpURLConnection)new URL(urls[0]).openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(WVersionManager.getConnectTimeout());
      conn.setReadTimeout(WVersionManager.getConnectTimeout());
      conn.connect();
      totalLength = conn.getContentLength();
      WVersionManager.getDownloadDialog().setMax(totalLength);
      // mkdirs returns false when the folder already exists and its result is ignored; a folder
      // that cannot be created surfaces as an exception from FileOutputStream below, which ends in
      // -1.
      downloadFile = new File(downloadFile.getAbsolutePath() + BackupHelper.plusDirPath + BackupHelper.downloadsDirName);
      downloadFile.mkdirs();
      downloadFile = new File(downloadFile, WVersionManager.getApkFileName(this.manager));
      // The bytes are read from a second stream opened on the same URL; the connection above only
      // supplies the length.
      InputStream is = new BufferedInputStream(myUrl.openStream());
      outputStream = new FileOutputStream(downloadFile);
      byte[] data = new byte[1024];
      long total = 0;
      int count;
      while (true)
      {
        // At end of stream the output is flushed and both streams are closed before the length is
        // returned as the success status.
        if ((count = is.read(data)) == -1)
        {
          outputStream.flush();
          outputStream.close();
          is.close();
          return this.totalLength;
      }
      total += count;
      // Progress is the running byte total cast to int and is shown against totalLength, so after
      // three full reads it is 3072.
      publishProgress(new Integer[] { Integer.valueOf((int)total) });
      outputStream.write(data, 0, count);
      // Cancellation is checked after each chunk of up to 1024 bytes is written; the partial file
      // is deleted and 2 is returned, which AsyncTask hands to onCancelled instead of
      // onPostExecute.
      if (isCancelled()) {
        WVersionManager.getDownloadDialog().dismiss();
        downloadFile.delete();
        return 2;
      }
    }
    }
    catch (MalformedURLException e)
    {
          }
    catch (IOException e)
    {
          }
    catch (Exception e)
    {
    }
    // Every caught exception, including a malformed URL or an I/O failure, falls through to -1.
    return -1;
  }

  protected final Object doInBackground(Object[] params)
  {
    return download((String[])params);
  }

  protected final void onCancelled()
  {
    // The toast is shown only while the activity is not finishing.
    if (!WVersionManager.getActivity(this.manager).isFinishing())
      Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625523), Toast.LENGTH_SHORT).show();
  }

  protected final void onPostExecute(Object result)
  {
    Integer status = (Integer)result;
    super.onPostExecute(status);
    WVersionManager.getDownloadDialog().dismiss();
    // Installation is attempted only when the returned length exceeds 9000000, so a failure status
    // of -1 or 2 never installs anything.
    if (status.intValue() > 9000000) {
      try
      {
        // Reports the file name through LogCounterReporter, then passes the absolute path to
        // installApk; an exception from either is printed and ignored.
        new LogCounterReporter(this.manager, (byte)0).execute(new String[] { this.downloadFile.getName() });
        this.manager.installApk(this.downloadFile.getAbsolutePath());
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (status.intValue() == -1)
    {
      // When the failed attempt was on the main download URL, this task is marked cancelled and
      // retryDownload starts another attempt; on any other URL the user gets an error toast
      // instead.
      if (WVersionManager.getCurrentUrl(this.manager) == WVersionManager.getDownloadUrl(this.manager))
      {
        cancel(true);
        WVersionManager.retryDownload(this.manager);
      }
      else if (!WVersionManager.getActivity(this.manager).isFinishing()) {
        Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
      }
    }

  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    WVersionManager.getDownloadDialog().setMessage(WVersionManager.getActivity(this.manager).getResources().getString(2131625376));
    WVersionManager.getDownloadDialog().setProgress(0);
    // The listener is given this task, so dismissing the dialog can stop the download.
    WVersionManager.getDownloadDialog().setOnCancelListener(new DownloadCancelListener(this));
  }

  protected final void onProgressUpdate(Object[] values)
  {
    Integer[] progress = (Integer[])values;
    super.onProgressUpdate(progress);
    // The message repeats the target path and the formatted total size on every update.
    WVersionManager.getDownloadDialog().setMessage(WVersionManager.getActivity(this.manager).getResources().getString(2131625373) + "\n" + this.downloadFile.getAbsolutePath() + "\n\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625374) + WVersionManager.formatFileSize(this.totalLength) + "\n\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625375));
    WVersionManager.getDownloadDialog().setProgress(progress[0].intValue());
  }
}
