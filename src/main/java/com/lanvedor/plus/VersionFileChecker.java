/*
 * Fetches a plain-text version file, finds the first line containing the given marker and returns
 * the line after it as the latest version code. When a read from the primary base fails, it reruns
 * itself against the backup base's WA.txt, using the variant's JSON key as the marker; a failure
 * anywhere else shows an error toast. When the code read is newer than the installed one, it
 * starts VersionCheckTask on the version content URL to fetch full details; otherwise it tells the
 * user the app is current.
 */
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

  private VersionFileChecker(WVersionManager versionManager)
  {
    this.manager = versionManager;
    this.progressDialog = new ProgressDialog(WVersionManager.getActivity(versionManager));
  }

  VersionFileChecker(WVersionManager versionManager, byte unused)
  {
    this(versionManager);
  }

  private String readLineAfterMatch(String[] params)
  {
    try
    {
      // The URL is stored on the manager before connecting, so onPostExecute and
      // LogCounterReporter can tell primary from backup even when the request fails.
      WVersionManager.setVersionFileUrl(this.manager, params[0]);
      URLConnection connection = new URL(WVersionManager.getVersionFileUrl(this.manager)).openConnection();
      connection.setRequestProperty("Referer", WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", ""));
      connection.setConnectTimeout(WVersionManager.getConnectTimeout());
      connection.setReadTimeout(WVersionManager.getConnectTimeout());
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      // Only the first matching line counts; null is returned when the marker never appears or
      // sits on the last line.
      while ((line = reader.readLine()) != null)
        if (line.contains(params[1]))
        {
          String nextLine = reader.readLine();
          return nextLine;
        }
      reader.close();
    }
    catch (FileNotFoundException e)
    {
      // Failures map to short markers: "NF" for a missing file, "NP" for a null pointer and "TO"
      // for a timeout, while other I/O errors give null.
      this.progressDialog.dismiss();
      return "NF";
    }
    catch (NullPointerException e)
    {
      this.progressDialog.dismiss();
      return "NP";
    }
    catch (SocketTimeoutException e)
    {
      this.progressDialog.dismiss();
      return "TO";
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected final Object doInBackground(Object[] params)
  {
    return readLineAfterMatch((String[])params);
  }

  protected final void onPostExecute(Object result)
  {
    String response = (String)result;
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (this.progressDialog != null))
      this.progressDialog.dismiss();
    // The markers are matched by reference, which holds because readLineAfterMatch returns these
    // same interned literals.
    if ((response == "NF") || (response == "NP") || (response == "TO") || (response == null))
    {
      // After a failure on the backup base, the toast ends handling. After a failure on the
      // primary base, a new checker retries on the backup base, and execution continues below with
      // the failed response, which the length test there skips.
      if (!WVersionManager.getVersionFileUrl(this.manager).contains(WVersionManager.getPrimaryBaseUrl(this.manager)))
      {
        if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
          Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625762) + "\n" + WVersionManager.getActivity(this.manager).getResources().getString(2131625763) + "\n", Toast.LENGTH_LONG).show();
        return;
      }
      String jsonKey = WVersionManager.getJsonKeys()[WVersionManager.getVariantIndex(this.manager)];
      VersionFileChecker backupChecker = new VersionFileChecker(this.manager);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        backupChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { WVersionManager.getBackupBaseUrl(this.manager) + "WA.txt", jsonKey });
      else
        backupChecker.execute(new String[] { WVersionManager.getBackupBaseUrl(this.manager) + "WA.txt", jsonKey });
    }
    int currentVersionCode = WVersionManager.getCurrentVersionCode(this.manager);
    // Only a response longer than 2 characters is parsed, which excludes the two-letter markers;
    // for example, "1234" against an installed 1200 starts VersionCheckTask.
    if ((response != null) && (response != "NF") && (response.length() > 2))
    {
      int latestVersionCode = Integer.parseInt(response);
      if (currentVersionCode < latestVersionCode)
      {
        VersionCheckTask versionCheckTask = new VersionCheckTask(this.manager, WVersionManager.getActivity(this.manager));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.manager.getVersionContentUrl() });
        else
          versionCheckTask.execute(new String[] { this.manager.getVersionContentUrl() });
      }
      if ((currentVersionCode >= latestVersionCode) && ((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
        Toast.makeText(WVersionManager.getActivity(this.manager), WVersionManager.getActivity(this.manager).getResources().getString(2131625368), Toast.LENGTH_LONG).show();
    }
  }

  protected final void onPreExecute()
  {
    this.progressDialog.setMessage(WVersionManager.getActivity(this.manager).getResources().getString(2131624789));
    this.progressDialog.setProgressStyle(0);
    this.progressDialog.setCancelable(true);
    // The waiting dialog is shown only when the activity is a Utils instance that is not
    // finishing.
    if (((WVersionManager.getActivity(this.manager) instanceof Utils)) && (!WVersionManager.getActivity(this.manager).isFinishing()))
      this.progressDialog.show();
  }
}
