/*
 * Downloads one URL into a fixed file under a Themes/downloads folder on external storage, showing
 * progress in a dialog, and on success calls the GB theme loaders. The AsyncTask flow is:
 * onPreExecute shows the dialog, doInBackground copies the stream while holding a partial wake
 * lock and publishes percentages, onProgressUpdate moves the bar, and onPostExecute dismisses the
 * dialog and branches on the result. A null result means success and any string means failure. The
 * name field picks the target file and restart is handed on unchanged to GB.loadThemeWP.
 */
package com.gb.Themes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.gb.atnfas.GB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	ProgressDialog mProgressDialog;
    /**
     * File suffix for the download; the value "xml" selects the theme file name, anything else
     * gives Wallpaper.<name>.
     */
    String name;
    public String restart;
    public DownloadTask(Context context,ProgressDialog MProgressDialog,String name,String restart) {
        this.context = context;
        this.mProgressDialog = MProgressDialog;
        this.name=name;
        this.restart=restart;
    }
    
    @SuppressLint("SimpleDateFormat")
	public File getFile(String Url) {
        File file;
        // Missing parent folders are created here so the FileOutputStream opened later has a
        // directory to write into.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/Themes/downloads");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // For example name "png" yields downloads/Wallpaper.png, while "xml" yields
        // downloads/com.NorviLin_gb.xml.
        if(name.equals("xml"))
        file = new File(folder, "com.NorviLin_gb" + "." + name);
        else
        file = new File(folder, "Wallpaper" + '.' + name);
        // Any earlier copy is removed before the transfer starts, so after a failed request no
        // file of that name is left behind.
        if (file.exists())
            file.delete();
		return file;
    }
    
    @SuppressLint("Wakelock")
    @Override
    protected String doInBackground(String... sUrl) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running during the transfer; every path below releases
        // it exactly once.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
        wakeLock.acquire();
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;   
        File file;
        try {
            file = getFile(sUrl[0]);
        } catch (Throwable e) {
            // The finally block further down is not reached yet, so the lock must be released here
            // before rethrowing.
            wakeLock.release();
            throw e;
        }
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            
            // A non-200 status becomes a message string, which onPostExecute treats as failure;
            // the finally block still closes and releases.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            // getContentLength returns -1 when the server sends no length, in which case no
            // progress is published and the dialog stays indeterminate.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(file);
            
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this
                    // null is not taken as success.
                    return null;
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Close failures are ignored so the disconnect and wake lock release below always run.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            try {
                if (connection != null)
                    connection.disconnect();
            } finally {
                wakeLock.release();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }   
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        mProgressDialog.setIndeterminate(false);
        // The maximum of 100 matches the percentage scale published by doInBackground.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {	
    	// Any failure while dismissing is swallowed so the result is still handled.
    	try{mProgressDialog.dismiss();}catch(Exception e){}
        if (result != null){
            Toast.makeText(context,GB.errorbackup, Toast.LENGTH_LONG).show();
        }
        else{
    		// Both loaders run only on success, the XML loader before the wallpaper loader.
    		GB.loadThemeXml(context);
    		GB.loadThemeWP(context,restart);
        }
    }	    	
}
