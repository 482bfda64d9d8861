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

  private CacheSizeCalculator(Utils paramUtils)
  {
    this.utils = paramUtils;
    this.logsDir = new File(paramUtils.getFilesDir() + "/Logs");
    this.databasesDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");
    this.cacheDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/cache");
  }

  CacheSizeCalculator(Utils paramUtils, byte paramByte)
  {
    this(paramUtils);
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    long[] arrayOfLong1 = Utils.getDirectoryStats(this.logsDir);
    long[] arrayOfLong2 = Utils.getDirectoryStats(this.databasesDir);
    long[] arrayOfLong3 = Utils.getDirectoryStats(this.cacheDir);
    return Long.valueOf(arrayOfLong1[0] + arrayOfLong2[0] + arrayOfLong3[0]);
  }

  protected final void onPostExecute(Object paramObject)
  {
    Long localLong = (Long)paramObject;
    super.onPostExecute(localLong);
    // The limit preference is stored in megabytes
    long l = 1024L * 1024L * Utils.getUtilsPrefInt(this.utils, "clean_checking_limit_picker");
    if (localLong.longValue() > l)
      Utils.showClearDataDialog(this.utils);
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
