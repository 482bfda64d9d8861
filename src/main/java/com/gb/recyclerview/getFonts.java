/*
 * Adds 31 placeholder StoryOb entries whose path is "test" to a FontsAd adapter on a background
 * thread, then refreshes the adapter on the UI thread once the loop ends.
 */
package com.gb.recyclerview;

import android.app.Activity;
import android.os.AsyncTask;

import com.gb.atnfas.StoryOb;

import java.io.File;

public class getFonts extends AsyncTask<Void, String, Void> {
	
	FontsAd adapter;
	File fontDir;
	Activity context;
	
	public getFonts(Activity context, FontsAd adapter) {
		this.context=context;
		this.adapter=adapter;	
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Cancellation is checked only after an item is added, so at least one entry is always
		// added.
		for (int i = 0; i < 31; i++) {
			String[] values = new String[]{"test"};
			StoryOb status= new StoryOb();
			status.path=values[0];
			adapter.addItem(status);
			publishProgress(values);
			if (isCancelled()) {
				break;
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
        adapter.notifyDataSetChanged();
        super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
