/*
 * Scans a statuses media folder on external storage and adds each .jpg or .mp4 file to a StoryAd
 * adapter with its path and last-modified date, then refreshes the adapter. onPreExecute builds
 * the folder path and clears the adapter on the UI thread, so mediaDir is set before
 * doInBackground reads it.
 */
package com.gb.recyclerview;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.gb.atnfas.GB;
import com.gb.atnfas.StoryOb;

import java.io.File;
import java.util.Date;

public class getImages extends AsyncTask<Void, String, Void> {
	
	StoryAd adapter;
	File mediaDir;
	Activity context;
	
	public getImages(Activity context, StoryAd adapter) {
		this.context=context;
		this.adapter=adapter;	
	}

	@Override
	protected Void doInBackground(Void... params) {
        try{
        	
		// listFiles returns null when the folder is missing, and the resulting exception is caught
		// below, so the adapter just stays empty.
		File listFile[] = mediaDir.listFiles();
		for (int i = 0; i < listFile.length; i++) {
			String[] values = new String[]{listFile[i].getAbsolutePath()+"",
					new Date(listFile[i].lastModified()).toString()+""};
			StoryOb status= new StoryOb();
			status.path=values[0];
			status.date=values[1];
			// The suffix test is case-sensitive and has no dot, so "a.jpg" matches but "a.JPG"
			// does not.
			if(status.path.endsWith("jpg") || status.path.endsWith("mp4"))
			adapter.addItem(status);
			// Progress is published for every file, including those skipped by the filter.
			publishProgress(values);
			if (isCancelled()) {
				break;
			}
		}
        }catch(Exception e){}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		adapter.notifyDataSetChanged();
        super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		String imgDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		StringBuffer statusDir=new StringBuffer();
		statusDir.append(imgDir);
		statusDir.append("/"+GB.GBWA()+"/Media/.Statuses");
		imgDir=statusDir.toString();
		mediaDir = new File(imgDir);
		// Clearing first stops a repeat run from adding the same files again.
		adapter.clear();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);	
	}
	
}
