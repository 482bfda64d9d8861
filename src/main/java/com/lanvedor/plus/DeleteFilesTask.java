/*
 * Deletes the contents of the given folders in the background while a horizontal progress dialog
 * is shown, then shows a toast with the total bytes freed. onPreExecute creates the dialog,
 * doInBackground sizes it, onProgressUpdate updates it and onPostExecute dismisses it. The field
 * must therefore be set before the background work runs, and it is cleared after dismissal.
 */
package com.lanvedor.plus;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

final class DeleteFilesTask extends AsyncTask
{
  private ProgressDialog progressDialog;
  final Utils utils;

  private DeleteFilesTask(Utils utils)
  {
    this.utils = utils;
  }

  DeleteFilesTask(Utils utils, byte unused)
  {
    this(utils);
  }

  protected final Object doInBackground(Object[] params)
  {
    File[] files = (File[])params;
    long freedBytes = 0L;
    // The maximum is the folder count, while the published progress is the index of the folder
    // about to be processed, so the bar reaches at most length - 1 before it closes.
    this.progressDialog.setMax(files.length);
    for (int i = 0; i < files.length; i++)
    {
      publishProgress(new Integer[] { Integer.valueOf(i) });
      // Missing folders are skipped and add nothing; the return value of each deleteDirectoryFiles
      // call is summed as freed bytes.
      if (files[i].exists())
        freedBytes += Utils.deleteDirectoryFiles(files[i]);
    }
    return Long.valueOf(freedBytes);
  }

  protected final void onPostExecute(Object result)
  {
    Long freedBytes = (Long)result;
    try
    {
      // The toast appears only while the dialog is still present; an IllegalArgumentException in
      // this block is printed and ends it.
      if (this.progressDialog != null)
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
        Utils.formatFileSize(freedBytes.longValue());
        Toast.makeText(this.utils, this.utils.getResources().getString(2131625822) + ": " + Utils.formatFileSize(freedBytes.longValue()), Toast.LENGTH_SHORT).show();
      }
      return;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(this.utils);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setTitle(this.utils.getResources().getString(2131624218));
    this.progressDialog.setMessage(this.utils.getResources().getString(2131624218));
    // Style 1 is ProgressDialog.STYLE_HORIZONTAL, which shows the max/progress bar this task
    // drives.
    this.progressDialog.setProgressStyle(1);
    this.progressDialog.show();
    this.progressDialog.setProgress(0);
    this.progressDialog.setOnCancelListener(new DeleteCancelListener(this));
  }

  protected final void onProgressUpdate(Object[] values)
  {
    Integer[] progress = (Integer[])values;
    super.onProgressUpdate(progress);
    // The label is chosen from Utils.cachedValue, and later checks override earlier ones:
    // "msgstore.db" gives DATABASES, "update.apk" gives DOWNLOADS, "12.5" gives CACHE and anything
    // else gives LOGS.
    String category = "LOGS";
    if (Utils.cachedValue.matches("[+-]?\\d*(\\.\\d+)?"))
      category = "CACHE";
    if (Utils.cachedValue.contains("msgstore"))
      category = "DATABASES";
    if ((Utils.cachedValue.contains("apk")) || (Utils.cachedValue.contains("xml")) || (Utils.cachedValue.contains("jpg")))
      category = "DOWNLOADS";
    this.progressDialog.setMessage(this.utils.getResources().getString(2131624218) + " " + category + "\n\n" + Utils.cachedValue);
    this.progressDialog.setProgress(progress[0].intValue());
  }
}
