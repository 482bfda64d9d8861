/*
 * Sums the byte sizes of three folders in the background: the app's Logs folder and two folders
 * under external storage. On the UI thread it opens the clear-data dialog through Utils when that
 * total exceeds the limit held in the "clean_checking_limit_picker" preference.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

final class CacheSizeCalculator extends AsyncTask
{
  File cacheDir;
  File databasesDir;
  File logsDir;
  final Utils utils;

  private CacheSizeCalculator(Utils utilsActivity)
  {
    this.utils = utilsActivity;
    this.logsDir = new File(utilsActivity.getFilesDir() + "/Logs");
    this.databasesDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");
    this.cacheDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/cache");
  }

  CacheSizeCalculator(Utils utilsActivity, byte unused)
  {
    this(utilsActivity);
  }

  protected final Object doInBackground(Object[] params)
  {
    long[] logsStats = Utils.getDirectoryStats(this.logsDir);
    long[] databasesStats = Utils.getDirectoryStats(this.databasesDir);
    long[] cacheStats = Utils.getDirectoryStats(this.cacheDir);
    // Index 0 of each getDirectoryStats result is taken as the size in bytes; the other entries
    // are ignored.
    return Long.valueOf(logsStats[0] + databasesStats[0] + cacheStats[0]);
  }

  protected final void onPostExecute(Object result)
  {
    Long totalSize = (Long)result;
    super.onPostExecute(totalSize);
    // The limit preference is stored in megabytes
    long limitBytes = 1024L * 1024L * Utils.getUtilsPrefInt(this.utils, "clean_checking_limit_picker");
    // For example, a preference of 50 gives 52428800 bytes, so a 60 MB total opens the dialog and
    // a total exactly equal to the limit does not.
    if (totalSize.longValue() > limitBytes)
      Utils.showClearDataDialog(this.utils);
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
