package com.lanvedor.plus;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

final class DeleteFilesTask extends AsyncTask
{
  private ProgressDialog progressDialog;
  final Utils utils;

  private DeleteFilesTask(Utils paramUtils)
  {
    this.utils = paramUtils;
  }

  DeleteFilesTask(Utils paramUtils, byte paramByte)
  {
    this(paramUtils);
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    File[] arrayOfFile = (File[])paramArrayOfObject;
    long l = 0L;
    this.progressDialog.setMax(arrayOfFile.length);
    for (int i = 0; i < arrayOfFile.length; i++)
    {
      publishProgress(new Integer[] { Integer.valueOf(i) });
      if (arrayOfFile[i].exists())
        l += Utils.deleteDirectoryFiles(arrayOfFile[i]);
    }
    return Long.valueOf(l);
  }

  protected final void onPostExecute(Object paramObject)
  {
    Long localLong = (Long)paramObject;
    try
    {
      if (this.progressDialog != null)
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
        Utils.formatFileSize(localLong.longValue());
        Toast.makeText(this.utils, this.utils.getResources().getString(2131625822) + ": " + Utils.formatFileSize(localLong.longValue()), Toast.LENGTH_SHORT).show();
      }
      return;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
    }
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(this.utils);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setTitle(this.utils.getResources().getString(2131624218));
    this.progressDialog.setMessage(this.utils.getResources().getString(2131624218));
    this.progressDialog.setProgressStyle(1);
    this.progressDialog.show();
    this.progressDialog.setProgress(0);
    this.progressDialog.setOnCancelListener(new DeleteCancelListener(this));
  }

  protected final void onProgressUpdate(Object[] paramArrayOfObject)
  {
    Integer[] arrayOfInteger = (Integer[])paramArrayOfObject;
    super.onProgressUpdate(arrayOfInteger);
    String str = "LOGS";
    if (Utils.cachedValue.matches("[+-]?\\d*(\\.\\d+)?"))
      str = "CACHE";
    if (Utils.cachedValue.contains("msgstore"))
      str = "DATABASES";
    if ((Utils.cachedValue.contains("apk")) || (Utils.cachedValue.contains("xml")) || (Utils.cachedValue.contains("jpg")))
      str = "DOWNLOADS";
    this.progressDialog.setMessage(this.utils.getResources().getString(2131624218) + " " + str + "\n\n" + Utils.cachedValue);
    this.progressDialog.setProgress(arrayOfInteger[0].intValue());
  }
}
