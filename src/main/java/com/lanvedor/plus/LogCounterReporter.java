/*
 * Posts a small report in the background: the network country code and the given file name,
 * encoded as JSON in a form field named "json" and sent to logs/logcounter.php. The base URL is
 * the primary one unless the version file URL recorded in WVersionManager lies outside it, in
 * which case the backup base is used. Every failure is printed and ignored, and the task always
 * returns null.
 */
package com.lanvedor.plus;

import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class LogCounterReporter extends AsyncTask
{
  private HttpResponse response;
  final WVersionManager manager;

  private LogCounterReporter(WVersionManager manager)
  {
    this.manager = manager;
  }

  LogCounterReporter(WVersionManager manager, byte unused)
  {
    this(manager);
  }

  private Void postLog(String[] fileNames)
  {
    try
    {
      String countryCode = "";
      TelephonyManager telephonyManager = (TelephonyManager)WVersionManager.getActivity(this.manager).getSystemService("phone");
      // The country code stays empty when there is no telephony service; otherwise it is
      // upper-cased, so "es" becomes "ES".
      if (telephonyManager != null)
        countryCode = telephonyManager.getNetworkCountryIso().toUpperCase();
      JSONObject json = new JSONObject();
      json.put("CC", countryCode);
      json.put("file", fileNames[0]);
      HttpClient httpClient = new DefaultHttpClient();
      // The user agent is the system http.agent with semicolons and "Linux U " removed, cut to the
      // text that begins 13 characters after where "Dalvik" starts. A missing property or a cut
      // point past the end throws, and the outer handler catches it, so nothing is posted.
      String agent = System.getProperty("http.agent").replace(";", "").replace("Linux U ", "");
      String userAgent = agent.substring(13 + agent.indexOf("Dalvik"), agent.length());
      httpClient.getParams().setParameter("http.useragent", userAgent);
      String url = WVersionManager.getPrimaryBaseUrl(this.manager) + "logs/logcounter.php";
      // The backup base is used whenever the version file came from outside the primary base, for
      // example after VersionFileChecker fell back to the backup.
      if (!WVersionManager.getVersionFileUrl(this.manager).contains(WVersionManager.getPrimaryBaseUrl(this.manager)))
        url = WVersionManager.getBackupBaseUrl(this.manager) + "logs/logcounter.php";
      try
      {
        HttpPost post = new HttpPost(url);
        // The Referer carries the country code, a resource string with its spaces removed and the
        // file name, separated by single spaces.
        post.addHeader("Referer", "" + countryCode + " " + WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", "") + " " + fileNames[0]);
        ArrayList form = new ArrayList(2);
        form.add(new BasicNameValuePair("json", json.toString()));
        post.setEntity(new UrlEncodedFormEntity(form));
        this.response = httpClient.execute(post);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected final Object doInBackground(Object[] params)
  {
    return postLog((String[])params);
  }

  protected final void onPostExecute(Object result)
  {
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
