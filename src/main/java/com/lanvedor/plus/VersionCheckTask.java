package com.lanvedor.plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class VersionCheckTask extends AsyncTask
{
  Context context;
  ProgressDialog progressDialog;
  int statusCode;
  final WVersionManager manager;

  public VersionCheckTask(WVersionManager paramWVersionManager, Context paramContext)
  {
    this.manager = paramWVersionManager;
    this.progressDialog = new ProgressDialog(WVersionManager.getActivity(paramWVersionManager));
    this.context = paramContext;
  }

  private String fetchBody(String[] paramArrayOfString)
  {
    ByteArrayOutputStream localByteArrayOutputStream = null;
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      WVersionManager.setCurrentUrl(this.manager, paramArrayOfString[0]);
    HttpResponse localHttpResponse;
      try {
        HttpGet localHttpGet = new HttpGet(paramArrayOfString[0]);
        localHttpGet.addHeader("Referer", WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", ""));
        BasicHttpParams localBasicHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, WVersionManager.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(localBasicHttpParams, WVersionManager.getSocketTimeout());
        localDefaultHttpClient.setParams(localBasicHttpParams);
        String str2 = System.getProperty("http.agent").replace(";", "").replace("Linux U ", "");
        String str3 = str2.substring(13 + str2.indexOf("Dalvik"), str2.length());
        localDefaultHttpClient.getParams().setParameter("http.useragent", str3);
        localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
        this.statusCode = localHttpResponse.getStatusLine().getStatusCode();
        if (this.statusCode != 200)
          return null;
        localByteArrayOutputStream = new ByteArrayOutputStream();
        localHttpResponse.getEntity().writeTo(localByteArrayOutputStream);
        String str1 = localByteArrayOutputStream.toString();
        return str1;
      }
      catch (Exception localException)
      {
        Log.e("WVersionManager", localException.toString());
        return null;
      }
      finally
      {
        if (localByteArrayOutputStream != null)
        {
          try {
            localByteArrayOutputStream.close();
          }
          catch (IOException localIOException) {
            Log.e("WVersionManager", localIOException.toString());
          }
        }
      }
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return fetchBody((String[])paramArrayOfObject);
  }

  protected final void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (this.progressDialog != null))
      this.progressDialog.dismiss();
    if (str == null)
    {
      if (WVersionManager.getCurrentUrl(this.manager) != this.manager.getVersionContentUrl())
      {
        if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
          Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        this.manager.setUpdateStatus(5);
      }
      else
      {
        cancel(true);
        VersionCheckTask localVersionCheckTask = new VersionCheckTask(this.manager, WVersionManager.getActivity(this.manager));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          localVersionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.manager.getBackupVersionContentUrl() });
        else
          localVersionCheckTask.execute(new String[] { this.manager.getBackupVersionContentUrl() });
      }
    }
    if (str != null)
    {
      WVersionManager.setLatestVersionCode(this.manager, 0);
      if (this.statusCode != 200)
      {
        Log.e("WVersionManager", "Response invalid. status code=" + this.statusCode);
      }
      else
      {
        String str2 = str;
        // Skip a leading character in front of the JSON object
        if ((!str.startsWith("{")) && (str.length() > 0))
          str2 = str.substring(1);
        try
        {
          JSONObject localJSONObject = (JSONObject)new JSONTokener(str2).nextValue();
          WVersionManager.setLatestVersionCode(this.manager, localJSONObject.optInt(WVersionManager.getJsonKeys()[WVersionManager.getVariantIndex(this.manager)]));
          WVersionManager.setLastVersionCode(this.manager, WVersionManager.getLatestVersionCode(this.manager));
          WVersionManager.setUpdateUrl(this.manager, localJSONObject.optString(WVersionManager.getJsonKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getJsonKeys().length / 2)]));
          WVersionManager.setBackupUpdateUrl(this.manager, localJSONObject.optString(WVersionManager.getJsonKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getJsonKeys().length / 2)] + "-backup"));
          String str3 = localJSONObject.optString(WVersionManager.getChangelogKeys()[WVersionManager.getVariantIndex(this.manager)]);
          if (BackupHelper.isSpanishLanguage(this.context))
            str3 = localJSONObject.optString(WVersionManager.getChangelogKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getChangelogKeys().length / 2)]);
          int i = WVersionManager.getCurrentVersionCode(this.manager);
          if (i < WVersionManager.getLatestVersionCode(this.manager))
          {
            String str4 = "<p>" + WVersionManager.getActivity(this.manager).getResources().getString(2131625524) + " " + WVersionManager.getLatestVersionName(this.manager) + "<p>" + WVersionManager.getActivity(this.manager).getResources().getString(2131625525) + " ";
            this.manager.setUpdateMessage(str4 + str3);
            WVersionManager.showUpdateDialog(this.manager);
          }
          if (WVersionManager.getLatestVersionCode(this.manager) > 0)
          {
            if ((i >= WVersionManager.getLatestVersionCode(this.manager)) && ((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
              Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625368), Toast.LENGTH_LONG).show();
          }
          else if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
            Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        }
        catch (JSONException localJSONException)
        {
          Log.e("WVersionManager", "is your server response have valid json format?");
        }
        catch (ClassCastException localClassCastException)
        {
          if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
            Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        }
        catch (Exception localException)
        {
          Log.e("WVersionManager", localException.toString());
        }
      }
    }
  }

  protected final void onPreExecute()
  {
    this.progressDialog.setMessage(WVersionManager.getActivity(this.manager).getResources().getString(2131625515));
    this.progressDialog.setProgressStyle(0);
    this.progressDialog.setCancelable(true);
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
      this.progressDialog.show();
  }
}
