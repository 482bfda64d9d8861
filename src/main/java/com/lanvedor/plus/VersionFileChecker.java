package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint({"NewApi"})
final class VersionFileChecker extends AsyncTask
{
  ProgressDialog progressDialog;
  final WVersionManager manager;

  private VersionFileChecker(WVersionManager paramWVersionManager)
  {
    this.manager = paramWVersionManager;
    this.progressDialog = new ProgressDialog(WVersionManager.getActivity(paramWVersionManager));
  }

  VersionFileChecker(WVersionManager paramWVersionManager, byte paramByte)
  {
    this(paramWVersionManager);
  }

  private String readLineAfterMatch(String[] paramArrayOfString)
  {
    try
    {
      WVersionManager.setVersionFileUrl(this.manager, paramArrayOfString[0]);
      URLConnection localURLConnection = new URL(WVersionManager.getVersionFileUrl(this.manager)).openConnection();
      localURLConnection.setRequestProperty("Referer", WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", ""));
      localURLConnection.setConnectTimeout(WVersionManager.getConnectTimeout());
      localURLConnection.setReadTimeout(WVersionManager.getConnectTimeout());
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localURLConnection.getInputStream()));
      String str1;
      while ((str1 = localBufferedReader.readLine()) != null)
        if (str1.contains(paramArrayOfString[1]))
        {
          String str2 = localBufferedReader.readLine();
          return str2;
        }
      localBufferedReader.close();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      this.progressDialog.dismiss();
      return "NF";
    }
    catch (NullPointerException localNullPointerException)
    {
      this.progressDialog.dismiss();
      return "NP";
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      this.progressDialog.dismiss();
      return "TO";
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return null;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return readLineAfterMatch((String[])paramArrayOfObject);
  }

  protected final void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (this.progressDialog != null))
      this.progressDialog.dismiss();
    if ((str == "NF") || (str == "NP") || (str == "TO") || (str == null))
    {
      if (!WVersionManager.getVersionFileUrl(this.manager).contains(WVersionManager.getPrimaryBaseUrl(this.manager)))
      {
        if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
          Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        return;
      }
      String str3 = WVersionManager.getJsonKeys()[WVersionManager.getVariantIndex(this.manager)];
      VersionFileChecker localVersionFileChecker = new VersionFileChecker(this.manager);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        localVersionFileChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { WVersionManager.getBackupBaseUrl(this.manager) + "WA.txt", str3 });
      else
        localVersionFileChecker.execute(new String[] { WVersionManager.getBackupBaseUrl(this.manager) + "WA.txt", str3 });
    }
    int i = WVersionManager.getCurrentVersionCode(this.manager);
    if ((str != null) && (str != "NF") && (str.length() > 2))
    {
      int j = Integer.parseInt(str);
      if (i < j)
      {
        VersionCheckTask localVersionCheckTask = new VersionCheckTask(this.manager, WVersionManager.getActivity(this.manager));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          localVersionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.manager.getVersionContentUrl() });
        else
          localVersionCheckTask.execute(new String[] { this.manager.getVersionContentUrl() });
      }
      if ((i >= j) && ((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
        Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625368), Toast.LENGTH_LONG).show();
    }
  }

  protected final void onPreExecute()
  {
    this.progressDialog.setMessage(WVersionManager.getActivity(this.manager).getResources().getString(2131624789));
    this.progressDialog.setProgressStyle(0);
    this.progressDialog.setCancelable(true);
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
      this.progressDialog.show();
  }
}
