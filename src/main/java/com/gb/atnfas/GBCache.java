/*
 * Preference screen listing four storage locations: cache, .Shared and databases under the
 * external GB.GBWA() folder, and Logs under the app's private files directory. Each entry shows
 * its path as the summary and a size text in its title. Tapping an entry passes that preference to
 * the GB delete method that matches its key.
 */
package com.gb.atnfas;

import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;

import com.NorviLin.WaPreferenceActivity;

import java.io.File;

public class GBCache extends WaPreferenceActivity implements Preference.OnPreferenceClickListener
{
	Preference cache;
	Preference shared;
	Preference log;
	Preference database;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		GB.setStyle(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getResources().getIdentifier("gb_cache","xml", getPackageName()));
		GB.GBActivity = this;
		cache = findPreference("files_cache_key");
		shared = findPreference("files_shared_key");
		log = findPreference("files_log_key");
		database = findPreference("files_db_key");


		cache.setOnPreferenceClickListener(this);
		shared.setOnPreferenceClickListener(this);
		log.setOnPreferenceClickListener(this);
		database.setOnPreferenceClickListener(this);

		File file_cache = new File(Environment.getExternalStorageDirectory() + "/"+GB.GBWA()+"/cache");
		cache.setSummary(file_cache.getAbsolutePath());
		// Only element 0 of the array from GB.ConvertFileLong goes into the title, as text from
		// GB.ConvertLongFile.
		long[] long_cache = GB.ConvertFileLong(file_cache);
		cache.setTitle(GB.getString("clean_whatsapp_cache", this) + ": "+ GB.ConvertLongFile(long_cache[0]));

		File file_logs = new File(getFilesDir() + "/Logs");
		log.setSummary(file_logs.getAbsolutePath());
		long[] long_logs = GB.ConvertFileLong(file_logs);
		log.setTitle(GB.getString("clean_whatsapp_logs", this) + ": "+ GB.ConvertLongFile(long_logs[0]));

		File file_media = new File(Environment.getExternalStorageDirectory() + "/"+GB.GBWA()+"/.Shared");
		shared.setSummary(file_media.getAbsolutePath());
		long[] long_media = GB.ConvertFileLong(file_media);
		shared.setTitle(GB.getString("clean_whatsapp_shared", this) + ": "+ GB.ConvertLongFile(long_media[0]));

		File file_db = new File(Environment.getExternalStorageDirectory() + "/"+GB.GBWA()+"/databases");
		database.setSummary(file_db.getAbsolutePath());
		long[] long_db = GB.ConvertFileLong(file_db);
		database.setTitle(GB.getString("clean_whatsapp_databases", this) + ": "+ GB.ConvertLongFile(long_db[0]));

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		String key = preference.getKey();
		// A String switch compares keys with equals, so a key matching none of the cases does
		// nothing.
		switch(key){
		case "files_cache_key":
			GB.deleteCache(cache);
			break;
		case "files_shared_key":
			GB.deleteShared(shared);
			break;
		case "files_log_key":
			GB.deleteLogs(log);
			break;
		case "files_db_key":
			GB.deletedb(database);
			break;
		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false;


	}

}
