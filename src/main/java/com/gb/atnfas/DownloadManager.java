/*
 * Preference screen holding one contact's media download choices for image, video, audio and
 * document, plus a use_privacy switch, in the "GBMods_DownloadManager" shared preferences file.
 * The contact id comes from the "jid" extra and is appended to every key built in UpdateKey, so
 * each contact gets its own entries. While the screen is resumed it listens for preference
 * changes. setKey copies each change into a key of the form type_jid, and setEnabled then
 * refreshes the media boxes. onCreate must run UpdateKey before setEnabled, because the checkbox
 * fields stay null until UpdateKey creates them.
 */
package com.gb.atnfas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.NorviLin.WaPreferenceActivity;

public class DownloadManager extends WaPreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * File name used by editor and also passed to GB.SetSharedPrivacy.
	 */
	public static final String Name = "GBMods_DownloadManager";
	private String jid;

	CheckBoxPreference use_privacy;
	CheckBoxPreference audio;
	CheckBoxPreference video;
	CheckBoxPreference image;
	CheckBoxPreference document;

	public SharedPreferences.Editor editor = null;	
	/**
	 * Stores a checkbox's state under the text before the key's first underscore, then "_", then
	 * the jid. With jid J, key "video_J" maps to "video_J" again, while "use_privacy_jid_J" maps
	 * to "use_J". Null preferences and non-checkbox preferences are ignored, and commit writes the
	 * change synchronously.
	 */
	private void setKey(Preference preference, String jid){
		if(preference!=null){
			String key = preference.getKey();
			if(preference instanceof CheckBoxPreference){
				boolean value = ((CheckBoxPreference)preference).isChecked();
				String type =key.substring(0,key.indexOf("_"));
				editor.putBoolean(type+"_"+jid, value);
				editor.commit();
			}
		}
	}

	/**
	 * Static, so all instances share it; every onCreate resets it from the "notifyAll" extra and
	 * defaults it to false.
	 */
	static boolean Isback = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without a "jid" extra, jid stays null and every built key ends in "null", for example
		// "video_null".
		if (intent.hasExtra("jid")) {
			jid = intent.getExtras().getString("jid");			
		}
		if (intent.hasExtra("notifyAll")) {
			Isback = intent.getExtras().getBoolean("notifyAll");			
		}else{
			Isback = false;
		}


		GB.SetSharedPrivacy(getPreferenceManager(), Name);
		addPreferencesFromResource(GB.getID("gb_downloadmanager", "xml", this));
		GB.SetSharedPrivacy(getPreferenceManager(), Name);
		// setKey writes through this editor, so it must exist before onResume registers the
		// listener.
		editor = getBaseContext().getSharedPreferences(Name, Context.MODE_PRIVATE).edit();
		// UpdateKey creates the checkbox fields that setEnabled reads, so the two calls must stay
		// in this order.
		UpdateKey();
		setEnabled();
	}

	private boolean getEnabled() {
		return GB.getJidBoolean("use_privacy_jid", jid);
	}

	/**
	 * The four media boxes follow use_privacy. When it is checked they are enabled and get
	 * summaries, each a format string filled with GB.getContactName(). When it is unchecked they
	 * are disabled and their summaries are cleared to null.
	 */
	private void setEnabled() {
		image.setEnabled(use_privacy.isChecked());
		video.setEnabled(use_privacy.isChecked());
		audio.setEnabled(use_privacy.isChecked());
		document.setEnabled(use_privacy.isChecked());
		if(use_privacy.isChecked()){
			video.setSummaryOff(String.format(GB.getString("download_manager_video_sub1", this), GB.getContactName() ));
			video.setSummaryOn(String.format(GB.getString("download_manager_video_sub", this), GB.getContactName() ));

			image.setSummaryOff(String.format(GB.getString("download_manager_image_sub1", this), GB.getContactName() ));
			image.setSummaryOn(String.format(GB.getString("download_manager_image_sub", this), GB.getContactName() ));

			audio.setSummaryOff(String.format(GB.getString("download_manager_audio_sub1", this), GB.getContactName() ));
			audio.setSummaryOn(String.format(GB.getString("download_manager_audio_sub", this), GB.getContactName() ));

			document.setSummaryOff(String.format(GB.getString("download_manager_doc_sub1", this), GB.getContactName() ));
			document.setSummaryOn(String.format(GB.getString("download_manager_doc_sub", this), GB.getContactName() ));

		}else{
			video.setSummaryOff(null);
			video.setSummaryOn(null);

			image.setSummaryOff(null);
			image.setSummaryOn(null);

			audio.setSummaryOff(null);
			audio.setSummaryOn(null);

			document.setSummaryOff(null);
			document.setSummaryOn(null);
		}
	}

	/**
	 * Pairs with the registration in onResume, so changes are handled only while the screen is in
	 * the foreground.
	 */
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}

	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		setEnabled();
	}

	/**
	 * findPreference returns null for a key that is not on this screen, and setKey skips null.
	 * setEnabled runs on every change, so the boxes follow use_privacy at once.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);
		setKey(pref, jid);
		setEnabled();
	}

	private void UpdateKey() {
		// The inflated XML must provide categories keyed "privacy" and "use_privacy". Every
		// checkbox built below gets a key ending in the jid.
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("privacy");
		PreferenceCategory preferenceCategory2 = (PreferenceCategory) findPreference("use_privacy");

		use_privacy = new CheckBoxPreference(this);
		use_privacy.setKey("use_privacy_jid_" + jid);
		use_privacy.setTitle(GB.getID("settings_download_manager_use_custom", "string", this));
		preferenceCategory2.addPreference(use_privacy);

		video = new CheckBoxPreference(this);
		video.setKey("video_" + jid);
		video.setTitle(GB.getID("download_manager_video", "string", this));
		preferenceCategory.addPreference(video);

		image = new CheckBoxPreference(this);
		image.setKey("image_" + jid);
		image.setTitle(GB.getID("download_manager_image", "string", this));
		preferenceCategory.addPreference(image);

		audio = new CheckBoxPreference(this);
		audio.setKey("audio_" + jid);
		audio.setTitle(GB.getID("download_manager_audio", "string", this));
		preferenceCategory.addPreference(audio);

		document = new CheckBoxPreference(this);
		document.setKey("document_" + jid);
		document.setTitle(GB.getID("download_manager_doc", "string", this));
		preferenceCategory.addPreference(document);

	}

	/**
	 * When the screen was opened with notifyAll true, going back also starts CustomChats with type
	 * "a", clears the flag and finishes.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if(Isback){
			Intent setIntent = new Intent(DownloadManager.this, CustomChats.class);
			setIntent.putExtra("type", "a");
			startActivity(setIntent);
			Isback = false;	
			finish();
		}
	}

}
