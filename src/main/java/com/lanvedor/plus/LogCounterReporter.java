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

  private LogCounterReporter(WVersionManager paramWVersionManager)
  {
    this.manager = paramWVersionManager;
  }

  LogCounterReporter(WVersionManager paramWVersionManager, byte paramByte)
  {
    this(paramWVersionManager);
  }

  private Void postLog(String[] paramArrayOfString)
  {
    try
    {
      String str = "";
      TelephonyManager localTelephonyManager = (TelephonyManager)WVersionManager.getActivity(this.manager).getSystemService("phone");
      if (localTelephonyManager != null)
        str = localTelephonyManager.getNetworkCountryIso().toUpperCase();
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("CC", str);
      localJSONObject.put("file", paramArrayOfString[0]);
      HttpClient localHttpClient = new DefaultHttpClient();
      String str1 = System.getProperty("http.agent").replace(";", "").replace("Linux U ", "");
      String str2 = str1.substring(13 + str1.indexOf("Dalvik"), str1.length());
      localHttpClient.getParams().setParameter("http.useragent", str2);
      String str3 = WVersionManager.getPrimaryBaseUrl(this.manager) + "logs/logcounter.php";
      if (!WVersionManager.getVersionFileUrl(this.manager).contains(WVersionManager.getPrimaryBaseUrl(this.manager)))
        str3 = WVersionManager.getBackupBaseUrl(this.manager) + "logs/logcounter.php";
      try
      {
        HttpPost localHttpPost = new HttpPost(str3);
        localHttpPost.addHeader("Referer", "" + str + " " + WVersionManager.getActivity(this.manager).getResources().getString(2131625339).replace(" ", "") + " " + paramArrayOfString[0]);
        ArrayList localArrayList = new ArrayList(2);
        localArrayList.add(new BasicNameValuePair("json", localJSONObject.toString()));
        localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList));
        this.response = localHttpClient.execute(localHttpPost);
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    return null;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return postLog((String[])paramArrayOfObject);
  }

  protected final void onPostExecute(Object paramObject)
  {
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
