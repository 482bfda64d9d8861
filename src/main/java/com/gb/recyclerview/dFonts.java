/*
 * Downloads font files one after another on a background thread from the URLs passed to execute(),
 * saving each under a downloads folder on external storage and showing percent progress in the
 * supplied ProgressDialog. The position of each URL picks its saved file name through
 * fontFileName, so URL order must follow that table. A partial wake lock is held for each download
 * and released when it ends. The dialog opens before the work starts and is dismissed afterwards,
 * and any non-null result (HTTP status text or exception text) brings up an error toast.
 */
package com.gb.recyclerview;

import android.annotation.SuppressLint;
import android.app.Activity;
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

    public class dFonts extends AsyncTask<String, Integer, String> {

    private Activity context;
	ProgressDialog mProgressDialog;
    public dFonts(Activity context, ProgressDialog progressDialog) {
    	this.context = context;
        mProgressDialog = progressDialog;   
    }

    @SuppressLint("SimpleDateFormat")
	public File getFile(String name) {
       // The path is the external storage root, then the GB.GBWA() segment, then
       // "/.Fonts/downloads"; mkdirs also creates any missing parent folders.
       File csmDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/.Fonts/downloads");
        if (!csmDir.exists()) {
        	csmDir.mkdirs();
        }
        // A copy already there is fetched again over itself.
        File file = new File(csmDir, name);
		return file;
    }    
   
    @SuppressLint("Wakelock")
	@Override
    protected String doInBackground(String... sUrl) {
        // The index mn picks both the URL and, through fontFileName, the saved name, so the third
        // URL is saved as "Iphone.ttf".
        for(int mn=0;mn<sUrl.length;mn++){
    	PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    	wakeLock.acquire();
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
        	// getFile runs inside the outer try, so the wake lock is released even if building the
        	// file throws.
        	File file=getFile(fontFileName(mn));
        try {
            URL url = new URL(sUrl[mn]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // A non-200 reply returns at once, so the URLs after it are never fetched and
            // onPostExecute gets this message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // published.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancel the task returns; AsyncTask then calls onCancelled rather than
                // onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                total += count;
                // Example: 2048 of 8192 bytes gives 2048*100/8192 = 25; total is a long, so
                // total*100 cannot overflow an int.
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // The exception text becomes the task result, which ends the loop and shows the error
            // toast.
            return e.toString();
        } finally {
            // Close errors are ignored, so disconnect below still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        } finally {
    	wakeLock.release();
        }
        }
        // Null here means every URL finished, or none was given.
        return null;
    }
    
    /**
     * Maps index 0 to 34 to a fixed .ttf name; any other index keeps the default "font".
     */
    String fontFileName(int p) {
    	String da="font";
    	switch(p){
    	case 0:da="abo3rab.ttf";break;
    	case 1:da="ProductSans.ttf";break;
       	case 2:da="Iphone.ttf";break;
    	case 3:da="Comfortaa.ttf";break;
    	case 4:da="Kufi.ttf";break;
    	case 5:da="bunylips.ttf";break;
    	case 6:da="Nekar.ttf";break;
    	case 7:da="Transformers.ttf";break;
    	case 8:da="Almohannad.ttf";break;
    	case 9:da="HappyGiraffe.ttf";break;
    	case 10:da="AlmohanadBold.ttf";break;
    	case 11:da="Passing_Notes.ttf";break;
    	case 12:da="Mobily.ttf";break;
    	case 13:da="BeStillKnowHB.ttf";break;
    	case 14:da="ALMajd.ttf";break;
    	case 15:da="BowBabyFlo.ttf";break;
    	case 16:da="Aljazeera.ttf";break;
    	case 17:da="solid_3d.ttf";break;
    	case 18:da="Alarabiya.ttf";break;
    	case 19:da="Bauhaus.ttf";break;
    	case 20:da="Kufi_2.ttf";break;
    	case 21:da="CaviarDreams.ttf";break;
    	case 22:da="Markerfelt.ttf";break;
    	case 23:da="Cheri.ttf";break;
    	case 24:da="Motla_bold.ttf";break;
    	case 25:da="HaryPotter.ttf";break;
    	case 26:da="Zaman.ttf";break;
    	case 27:da="orange_juice.ttf";break;
    	case 28:da="Rosenio.ttf";break;
    	case 29:da="woodcutter_carnage.ttf";break;
    	case 30:da="almateenbold.ttf";break;
    	case 31:da="alriyadh.ttf";break;
    	case 32:da="american.ttf";break;
    	case 33:da="clubtype.ttf";break;
    	case 34:da="cocon.ttf";break;
    	}
		return da;
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // download.
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress); 
        // The first update makes the dialog determinate with a maximum of 100, matching the
        // percentages from doInBackground.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
    	try{
		// An exception from dismiss is ignored so the error check below still runs.
		mProgressDialog.dismiss();
    	}catch(Exception e){}
        if (result != null)
            Toast.makeText(context, GB.getString("errorbackup", context), Toast.LENGTH_LONG)
                    .show();
    }
}
