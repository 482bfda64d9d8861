/*
 * Copies a directory tree in the background behind a horizontal progress dialog, for backup or
 * restore as chosen by isBackup. onPreExecute counts the entries under the source to set the
 * dialog's maximum. doInBackground copies recursively and publishes the running count of copied
 * files. onPostExecute dismisses the dialog, reports the outcome held in done and, after a
 * restore, calls GB.Restart. Only the source and target given to the constructor are used; the
 * arguments passed to execute are ignored.
 */
package com.gb.atnfas;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class GBAsyncTask extends AsyncTask<File, Integer, Integer>{
	ProgressDialog dialog;
	Context ctx;
	String strtitle;
	String strmsg;
	String text;
	int completedCount = 0;
	File sourceLocation, targetLocation;
	boolean done = false;
	boolean isBackup = false;
	int max =0;
	public GBAsyncTask(Context context, boolean isBackup, File sourceLocation, File targetLocation)
	{
		ctx = context;
		this.isBackup = isBackup;
		if(isBackup){
			strmsg = GB.getString("BackupMsg", context);
			strtitle = GB.getString("BackupTitle", context);
		}else{
			strmsg = GB.getString("RestoreMsg", context);
			strtitle = GB.getString("RestoreTitle", context);
		}
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setTitle(strtitle);
		dialog.setMessage(strmsg);
		this.sourceLocation = sourceLocation;
		this.targetLocation = targetLocation;
	}

	/**
	 * Counts every entry, directories included, so max is larger than the number of files copied:
	 * a folder holding two files gives 3. Entries that copyDirectory skips for containing "lib"
	 * are still counted.
	 */
	void CountFiles(java.io.File dir){
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i =0; i< files.length; i++){
				CountFiles(files[i]);
			}
		}
		max = max +1;
	}


	public void copyDirectory(File sourceLocation , File targetLocation)
			throws IOException {
		File sdcard = Environment.getExternalStorageDirectory();
		File f = new File(sdcard+"/"+GB.GBWA());
		f.mkdir(); 
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}else{
				GB.DeleteDirectory2(targetLocation);
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++) {
				// Any child whose name contains "lib" anywhere, such as "library", is skipped
				// together with its whole subtree.
				if(!children[i].toString().contains("lib"))
					copyDirectory(new File(sourceLocation, children[i]),
							new File(targetLocation, children[i]));
			}
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// Only files advance the count; each new value reaches onProgressUpdate on the UI
			// thread.
			completedCount++;
			publishProgress(completedCount);
		}
	}


	@Override
	protected Integer doInBackground(File... params)
	{
		try {
			copyDirectory(sourceLocation, targetLocation);
			// done carries the outcome to onPostExecute; the returned Integer is always null.
			done = true;
		} catch (IOException e) {
			done = false;
		}
		return null;
	}

	@Override
	protected void onCancelled()
	{
		// Reached when onPreExecute cancels the task; the message asks the user to enable the
		// app's permissions.
		if(Locale.getDefault().getLanguage().contains("ar")){
			Toast.makeText(ctx, "خطأ! يرجى تفعيل اذونات البرنامج من خلال الذهاب الى(اعدادات الجهاز ثم مدير التطبيقات ثم WhatsApp ثم الاذونات وقم بتفعيل الاذونات)", Toast.LENGTH_SHORT).show();
				
		}else{
			Toast.makeText(ctx, "Error! please enable app permission from(Settings - Apps - WhatsApp - Permission)", Toast.LENGTH_SHORT).show();
				
		}

		if(dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Integer qty)
	{
		try{
			// An IllegalArgumentException from dismiss is swallowed so the result toast still
			// shows.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}catch(IllegalArgumentException ex){}

		if(done){
			// The "BackupDone" string is shown after a restore as well.
			Toast.makeText(ctx, GB.getString("BackupDone", ctx), Toast.LENGTH_SHORT).show();
			
		}else{
			if(Locale.getDefault().getLanguage().contains("ar")){
				Toast.makeText(ctx, "خطأ! يرجى تفعيل اذونات البرنامج من خلال الذهاب الى(اعدادات الجهاز ثم مدير التطبيقات ثم WhatsApp ثم الاذونات وقم بتفعيل الاذونات)", Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(ctx, "Error! please enable app permission from(Settings - Apps - WhatsApp - Permission)", Toast.LENGTH_SHORT).show();
				
			}
		}
		// A restore ends with GB.Restart whether or not the copy succeeded.
		if(!isBackup){
			GB.Restart();
		}
	}

	@Override
	protected void onPreExecute()
	{
		try{
			// Any exception while counting, such as listFiles returning null for an unreadable
			// directory, cancels the task before the dialog is shown.
			CountFiles(sourceLocation);
			dialog.setMax(max);
			dialog.show();
		}
		catch(Exception e){
			cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		dialog.setProgress(values[0]);
	}
}
