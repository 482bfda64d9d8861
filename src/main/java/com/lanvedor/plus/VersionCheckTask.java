/*
 * Downloads the version JSON and decides on the UI thread whether to offer an update. fetchBody
 * sends a GET with the manager's timeouts and returns the body only for status 200, otherwise
 * null. onPostExecute then does one of three things: retries once against the backup content URL,
 * reports failure, or parses the JSON. A successful parse stores the latest code, the update URLs
 * and the changelog on WVersionManager, and shows the update dialog when the installed code is
 * lower. Progress dialogs and toasts appear only when the manager's activity is a Utils instance.
 */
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
  /**
   * Set by fetchBody on the worker thread and read in onPostExecute; it stays 0 when the request
   * throws before a response arrives.
   */
  int statusCode;
  final WVersionManager manager;

  public VersionCheckTask(WVersionManager manager, Context context)
  {
    this.manager = manager;
    // The dialog is built on the manager's activity; the context argument is used only for the
    // language check when parsing.
    this.progressDialog = new ProgressDialog(WVersionManager.getActivity(manager));
    this.context = context;
  }

  private String fetchBody(String[] urls)
  {
    ByteArrayOutputStream bodyStream = null;
      DefaultHttpClient httpClient = new DefaultHttpClient();
      // Recorded before the request so that onPostExecute can tell whether the primary content URL
      // was the one tried.
      WVersionManager.setCurrentUrl(this.manager, urls[0]);
    HttpResponse response;
      try {
        HttpGet request = new HttpGet(urls[0]);
        request.addHeader("Referer", WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", ""));
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, WVersionManager.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, WVersionManager.getSocketTimeout());
        httpClient.setParams(httpParams);
        String systemAgent = System.getProperty("http.agent").replace(";", "").replace("Linux U ", "");
        // The user agent is trimmed the same way as in LogCounterReporter; a failure here is
        // caught below and yields null.
        String userAgent = systemAgent.substring(13 + systemAgent.indexOf("Dalvik"), systemAgent.length());
        httpClient.getParams().setParameter("http.useragent", userAgent);
        response = httpClient.execute(request);
        this.statusCode = response.getStatusLine().getStatusCode();
        // A non-200 status returns before any stream is created, so the finally block has nothing
        // to close.
        if (this.statusCode != 200)
          return null;
        bodyStream = new ByteArrayOutputStream();
        response.getEntity().writeTo(bodyStream);
        // ByteArrayOutputStream.toString decodes the body with the platform default charset.
        String body = bodyStream.toString();
        return body;
      }
      catch (Exception e)
      {
        Log.e("WVersionManager", e.toString());
        return null;
      }
      finally
      {
        if (bodyStream != null)
        {
          try {
            bodyStream.close();
          }
          catch (IOException e) {
            Log.e("WVersionManager", e.toString());
          }
        }
      }
  }

  protected final Object doInBackground(Object[] urls)
  {
    return fetchBody((String[])urls);
  }

  protected final void onPostExecute(Object result)
  {
    String body = (String)result;
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (this.progressDialog != null))
      this.progressDialog.dismiss();
    if (body == null)
    {
      // A null body from the primary content URL starts one new task on the backup URL. A null
      // body from any other URL shows the error toast and passes 5 to setUpdateStatus.
      if (WVersionManager.getCurrentUrl(this.manager) != this.manager.getVersionContentUrl())
      {
        if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
          Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        this.manager.setUpdateStatus(5);
      }
      else
      {
        // This task is marked cancelled before the backup runs; executeOnExecutor exists from
        // Honeycomb on, and older releases use execute.
        cancel(true);
        VersionCheckTask backupTask = new VersionCheckTask(this.manager, WVersionManager.getActivity(this.manager));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.manager.getBackupVersionContentUrl() });
        else
          backupTask.execute(new String[] { this.manager.getBackupVersionContentUrl() });
      }
    }
    if (body != null)
    {
      // The code is reset to 0 before parsing, so a failed parse leaves 0 rather than a code from
      // an earlier check.
      WVersionManager.setLatestVersionCode(this.manager, 0);
      if (this.statusCode != 200)
      {
        Log.e("WVersionManager", "Response invalid. status code=" + this.statusCode);
      }
      else
      {
        String jsonText = body;
        // Skip a leading character in front of the JSON object
        if ((!body.startsWith("{")) && (body.length() > 0))
          jsonText = body.substring(1);
        try
        {
          // nextValue returns a non-object for bodies such as an array or a bare string, and the
          // ClassCastException handler turns that into the error toast.
          JSONObject json = (JSONObject)new JSONTokener(jsonText).nextValue();
          // Keys are split into halves: with 6 JSON keys and variant 1, the code comes from key 1,
          // the URL from key 4 and the backup URL from key 4 plus "-backup". Changelog keys split
          // the same way, and the second half is used when isSpanishLanguage is true. optInt gives
          // 0 for a missing key.
          WVersionManager.setLatestVersionCode(this.manager, json.optInt(WVersionManager.getJsonKeys()[WVersionManager.getVariantIndex(this.manager)]));
          WVersionManager.setLastVersionCode(this.manager, WVersionManager.getLatestVersionCode(this.manager));
          WVersionManager.setUpdateUrl(this.manager, json.optString(WVersionManager.getJsonKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getJsonKeys().length / 2)]));
          WVersionManager.setBackupUpdateUrl(this.manager, json.optString(WVersionManager.getJsonKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getJsonKeys().length / 2)] + "-backup"));
          String changelog = json.optString(WVersionManager.getChangelogKeys()[WVersionManager.getVariantIndex(this.manager)]);
          if (BackupHelper.isSpanishLanguage(this.context))
            changelog = json.optString(WVersionManager.getChangelogKeys()[(WVersionManager.getVariantIndex(this.manager) + WVersionManager.getChangelogKeys().length / 2)]);
          int i = WVersionManager.getCurrentVersionCode(this.manager);
          // The update dialog opens only when the installed code is lower; its message is an HTML
          // header with the version name followed by the changelog.
          if (i < WVersionManager.getLatestVersionCode(this.manager))
          {
            String versionHeader = "<p>" + WVersionManager.getActivity(this.manager).getResources().getString(2131625524) + " " + WVersionManager.getLatestVersionName(this.manager) + "<p>" + WVersionManager.getActivity(this.manager).getResources().getString(2131625525) + " ";
            this.manager.setUpdateMessage(versionHeader + changelog);
            WVersionManager.showUpdateDialog(this.manager);
          }
          // A positive code at or below the installed one gives the up-to-date toast, while a code
          // of 0, such as from a missing key, gives the error toast.
          if (WVersionManager.getLatestVersionCode(this.manager) > 0)
          {
            if ((i >= WVersionManager.getLatestVersionCode(this.manager)) && ((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
              Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625368), Toast.LENGTH_LONG).show();
          }
          else if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
            Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        }
        catch (JSONException e)
        {
          Log.e("WVersionManager", "is your server response have valid json format?");
        }
        catch (ClassCastException e)
        {
          if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
            Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
          Log.e("WVersionManager", e.toString());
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
