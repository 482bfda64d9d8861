package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.App;
import com.NorviLin.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener {
	
	private static boolean appliedFlag = false, initialized = false;
	private static boolean debugEnabled;
	Toast toast;
	boolean autoUpdateScheduled;
	BackupHelper helper = new BackupHelper();
	@SuppressWarnings("deprecation")
	private PreferenceScreen preferenceScreen;
	
	public static void setRLAnimations(Activity a) {
		final boolean stockAnims = getBoolValuefromKey(a, "stock_animations_check");
		
		if (!stockAnims) {
			a.overridePendingTransition(getSlideInRightAnimID(), getSlideOutLeftAnimID());
		}
	}
	
	public static void setReadTicksBool(Context ctx) {
		// Each toggle reads the stored boolean, inverts it and writes it back, so two calls
		// restore the original value.
		final Boolean prefReadTicksBool = !Boolean.valueOf(
				getAppPrefBoolean(ctx, getReadTicksStringID()));
		setAppPrefBoolean(ctx, getReadTicksStringID(), prefReadTicksBool);
	}
	
	public static void setRecordText(Activity a, TextView txt) {
		
		if (txt != null) {
			if (!Utils.getBoolValuefromKey(a,
					"hide_share_music_option_check")) {
				txt.setText(2131625969);
			} else {
				txt.setText(R.plurals.nux_abbreviated_prompt);
			}
		}
	}
	
	public static void setRefreshMain(Context ctx, boolean switcher) {
		Utils.setUtilsPrefBoolean(ctx, "refresh", switcher);
	}
	
	public static void setSearchClick(Activity a, View rootLayout) {
		View searchLayout;
		
		if (rootLayout != null) {
			searchLayout = rootLayout.findViewById(R.id.search_box);
			
			if (searchLayout != null) {
				searchLayout.setOnClickListener(new SearchClickListener(
						a));
			}
		}
	}
	
	public static void setSecondTickBool(Context ctx) {
		final Boolean prefSecTicksBool = !Boolean.valueOf(
				getAppPrefBoolean(ctx,
						getSecondTickStringID()));
		setAppPrefBoolean(ctx, getSecondTickStringID(),
				prefSecTicksBool);
	}
	
	/**
	 * The colour is read only when the "_check" key is on, from the matching "_picker" key; txt
	 * must not be null.
	 */
	public static void setTVTextColor(Activity a, TextView txt, String key) {
		if (Utils.getBoolValuefromKey(a, key)) {
			txt.setTextColor(getUtilsPrefInt(a,
							key.replace("_check", "_picker")));
		}
	}
	
	/**
	 * Falls back to defaultColor when the check key is off; a null view is ignored.
	 */
	public static void setTVTextColor(Context ctx, TextView textView,
			String checkboxKey, int defaultColor) {
		if (textView != null) {
			textView.setTextColor(Utils.getBoolValuefromKey(ctx,
					checkboxKey) ? getIntColorfromKey(ctx,
							checkboxKey.replace("_check", "_picker"))
					: defaultColor);
		}
	}
	
	public static void setTypingContactBool(Context ctx) {
		final Boolean prefSubTipsBool = !Boolean.valueOf(
				getAppPrefBoolean(ctx, getTypingContactStringID()));
		setAppPrefBoolean(ctx, getTypingContactStringID(),
				prefSubTipsBool);
	}
	
	public static void setTypingGroupsBool(Context ctx) {
		final Boolean prefGroupTipsBool = !Boolean.valueOf(
				getAppPrefBoolean(ctx,
						getTypingGroupsStringID()));
		setAppPrefBoolean(ctx,
				getTypingGroupsStringID(), prefGroupTipsBool);
	}

	public static void setUtilsDefaultPrefs(Context ctx) {
		PreferenceManager.setDefaultValues(ctx,
				getUtilsPrefString(), 0, 2131034129, false);
	}

	/**
	 * Set a Boolean Preference
	 */
	public static void setUtilsPrefBoolean(Context ctx, String key, Boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"com.NorviLin_utils", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously so the value is on disk before the method returns.
		editor.commit();
	}

	/**
	 * Set an Integer Preference
	 */
	public static void setUtilsPrefInt(Context ctx, String key, int value) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"com.NorviLin_utils", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Set a String Preference
	 */
	public static void setUtilsPrefString(Context ctx, String key,
			String value) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"com.NorviLin_utils", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setViewSize(Context ctx, View view, String key,
			int defaultValue) {
		// The stored size is in dp and converted to pixels, e.g. 48 at density 2.0 gives 96; the
		// fraction is truncated.
		int height = (int) (Utils.getSizePref(ctx, key, defaultValue) * ctx
				.getResources().getDisplayMetrics().density);
		// A view without layout params is left unchanged.
		if (view == null || view.getLayoutParams() == null)
			return;

		view.getLayoutParams().height = height;
	}
	
	public static void showOutOfMemoryError(Context ctx) {
		// Runs only when original size was enabled; it then falls back to an 80 ratio so the next
		// load uses less memory.
		if (Utils.getUtilsPrefBoolean(ctx, "image_original_size_check")) {
			Toast toast = Toast.makeText(ctx,
					ctx.getString(2131625975), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			
			Utils.setUtilsPrefBoolean(ctx, "image_original_size_check", false);
			Utils.setUtilsPrefInt(ctx, "image_size_ratio_picker", 80);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String stringMS2date(String str, boolean removeFlag) {
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		// removeFlag appends the raw millisecond string after the formatted date; a non-numeric
		// string throws NumberFormatException.
		if (removeFlag) {
			return dateFormatter.format(new Date(Long.parseLong(str)))
					+ " / " + str;
		} else {
			return dateFormatter.format(new Date(Long.parseLong(str)));
		}
	}
	
	public static void updateOverflow(Activity activity, String key) {
		if (Utils.getBoolValuefromKey(activity, key)
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final String menuStr = activity.getString(R.plurals.bulk_archive);
			final ViewGroup decor = ((ViewGroup) activity.getWindow()
					.getDecorView());

			// Delayed by 100 ms so the overflow menu views exist in the decor view before
			// OverflowUpdater runs.
			decor.postDelayed(new OverflowUpdater(decor, menuStr, activity, key), 100);
		}
	}
	
	public static void updateStatCounter(Context ctx, int resid, int counter) {
		// Only these two resource ids update the shared counter; other ids are ignored.
		if (resid == 2131558436 || resid == 2131558435) {
			App.statCounter = counter;
		}
	}

	public static boolean isCStringPrefEnabled(Context ctx) {
		return Boolean.valueOf(getAppPrefBoolean(ctx, ctx.getString(getCStringID())));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled; data is then dereferenced without a null check, so a child
		// activity returning OK must supply an Intent with extras or this throws.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Both request codes rebuild the preferences only when the returned boolean extra
				// is true; any other request code is ignored.
				case 6384:
					if (data.getExtras().getBoolean("wp")) {
						initPrefs();
					}
					break;
				case 8463:
					if (data.getExtras().getBoolean("reboot")) {
						initPrefs();
					}
					break;
			}
		}
	}
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		
		final boolean nolightTheme = Utils.getBoolValuefromKey(this,
				"no_light_prefs_theme_check");
		
		if (nolightTheme) {
			theme.applyStyle(this.getThemePrefsNoLightStyleID(), true);
		} else {
			theme.applyStyle(2131689571, true);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Once a restart-requiring preference has set debugEnabled, leaving the screen ends the
		// whole process with exit code 0, after the normal back handling has already run.
		if (debugEnabled) {
			System.exit(0);
		}

		final boolean stockAnims = Utils.getBoolValuefromKey(this,
				"stock_animations_check");

		if (!stockAnims) {
			overridePendingTransition(getSlideInRightAnimID(),
					getSlideOutLeftAnimID());
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final boolean nolightTheme = Utils.getBoolValuefromKey(this,
				"no_light_prefs_theme_check");

		if (nolightTheme) {
			setTheme(this.getThemePrefsNoLightStyleID());
		} else {
			setTheme(2131689571);
		}
		
		if (android.os.Build.VERSION.SDK_INT > 10 && !isHebrew()) {
			android.app.ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}

		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesName("com.NorviLin_utils");
		// Mode 1 is the world-readable file mode of Context, unlike the MODE_PRIVATE used by the
		// static setters for the same file name.
		prefMgr.setSharedPreferencesMode(1);

		// Load the preferences from an XML resource
		addPreferencesFromResource(2131034129);

		// The screen is replaced by a fresh root and the same XML is loaded again into it, so the
		// links below are appended after the XML preferences.
		@SuppressWarnings("deprecation")
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		setPreferenceScreen(root);
		addPreferencesFromResource(2131034129);

		@SuppressWarnings("deprecation")
		// Links category
		PreferenceCategory fileCategory = new PreferenceCategory(this);
		fileCategory.setKey("utils_links");
		fileCategory.setTitle(2131625161);
		root.addPreference(fileCategory);

		@SuppressWarnings("deprecation")
		// Link
		Preference linkPref = createPreference(
				getString(2131625840),
				"https://social.example/communities/1",
				getString(2131625841));
		root.addPreference(linkPref);

		@SuppressWarnings("deprecation")
		// Link
		Preference linkPref2 = createPreference(
				getString(2131625173),
				"",
				getString(2131625174));
		root.addPreference(linkPref2);

		@SuppressWarnings("deprecation")
		// Link
		Preference linkPref3 = createPreference(
				getString(2131625179),
				"http://www.lanvedor.com/android/current/WhatsApp.html",
				getString(2131625180));
		root.addPreference(linkPref3);

		// Link
		String appVersion = "";
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		@SuppressWarnings("deprecation")
		Preference linkPref4 = createPreference(getString(2131625177),
				"http://www.lanvedor.com/android/",
				getString(2131625178) + " " + appVersion);
		root.addPreference(linkPref4);

		@SuppressWarnings("deprecation")
		Preference linkPref5 = createPreference(
				getString(2131625740),
				"",
				getString(2131625741));
		root.addPreference(linkPref5);
		
		@SuppressWarnings("deprecation")
		final PreferenceGroup preferencesKey = (PreferenceGroup) findPreference("preferences_key");
		final PreferenceGroup upgradesKey = (PreferenceGroup) findPreference("upgrades_key");

		// The null check is on preferencesKey, but the links are added to upgradesKey, so a layout
		// with the first group and without the second throws here.
		if (preferencesKey != null) {
			@SuppressWarnings("deprecation")
			Preference linkPref6 = createPreference(
					getString(2131625787),
					"http://www.downloads.example/download.php",
					getString(2131625788));
			upgradesKey.addPreference(linkPref6);
			
			@SuppressWarnings("deprecation")
			Preference linkPref7 = createPreference(
					getString(2131625417),
					"",
					getString(2131625418));
			upgradesKey.addPreference(linkPref7);
		}

		BackupHelper.ensurePlusDirs();
		
		// Only direct children of the root are passed in; updatePreferenceTree receives each
		// top-level preference, categories included.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			updatePreferenceTree(
					prefMgr.getSharedPreferences(),
					getPreferenceScreen().getPreference(i));
		}
		
		// In Hebrew the language choice is forced to "0" and locked; findPreference must return
		// the language preference or this throws.
		if (Utils.isHebrew()) {
			final SharedPreferences sharedPrefs = prefMgr.getSharedPreferences();
			final SharedPreferences.Editor editPrefs = sharedPrefs.edit();
			final Preference langPref = findPreference("language_preference");

			editPrefs.putString("language_preference", "0");
			langPref.setEnabled(false);
			editPrefs.commit();
		}
		
		// calculate cache size
		if (!Utils.getUtilsPrefBoolean(this, "disable_clean_checking_check")) {
			CacheSizeCalculator cacheTask = new CacheSizeCalculator(this);
			// From Honeycomb on, AsyncTask.execute runs tasks serially, so the thread pool is
			// chosen to let the cache scan run in parallel.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new File[] {});
			} else {
				cacheTask.execute(new File[] {});
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Home acts as back, so the same exit and animation rules apply; every menu item is
		// reported as handled.
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return true;
	}
	
	/**
	 * Unregisters the listener that onResume registers, keeping the pair balanced across pause and
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Registered only for chats_play_contact_online_tone in onResume, so the cast to
		// RingtonePreference holds for that key.
		setRingtoneSummary((RingtonePreference) preference,
				Uri.parse((String) newValue));
	    return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// A NullPointerException anywhere in the chain, such as a window background without a
		// constant state, is swallowed and the dialog keeps its own background.
		try {
			super.onPreferenceTreeClick(preferenceScreen, preference);
			if (preference != null)
				if (preference instanceof PreferenceScreen)
					if (((PreferenceScreen) preference).getDialog() != null) {
						((PreferenceScreen) preference).getDialog()
								.getWindow()
								.getDecorView()
								.setBackgroundDrawable(
										this.getWindow()
												.getDecorView()
												.getBackground()
												.getConstantState()
												.newDrawable());
					}
		} catch (NullPointerException e) {
		}

		// Returning false lets the default handling continue after the super call.
		return false;
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		@SuppressWarnings("deprecation")
		RingtonePreference prefIdentifier = (RingtonePreference) findPreference(
				"chats_play_contact_online_tone");

		prefIdentifier.setOnPreferenceChangeListener(this);

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		@SuppressWarnings("deprecation")
		Preference gridview = (Preference) findPreference("gridview_key");
		
		if (gridview != null) {
			gridview.setOnPreferenceClickListener(
					new GridViewClickListener(this));
		}
		
		preferenceScreen = getPreferenceScreen();
		
		preferenceScreen.findPreference("check_upgrade").setOnPreferenceClickListener(
				new UpgradeCheckListener(this));
		preferenceScreen.findPreference("donate_pref").setOnPreferenceClickListener(
				new DonateListener(this));
		preferenceScreen.findPreference("tell_a_friend_plus").setOnPreferenceClickListener(
				new ShareAppListener(this));
		preferenceScreen.findPreference("share_pref_file").setOnPreferenceClickListener(
				new SharePrefsListener(this));
		preferenceScreen.findPreference("save_temp").setOnPreferenceClickListener(
				new SaveTempListener(this));
		preferenceScreen.findPreference("clear_pref_file").setOnPreferenceClickListener(
				new ClearPrefsListener(this));
		preferenceScreen.findPreference("load_pref_file").setOnPreferenceClickListener(
				new LoadPrefsListener(this));
		// read_log_file is the only optional key here; the other lookups throw if the preference
		// is absent.
		if (preferenceScreen.findPreference("read_log_file") != null) {
			preferenceScreen.findPreference("read_log_file").setOnPreferenceClickListener(
					new ReadLogListener(this));
		}
		preferenceScreen.findPreference("save_whatsapp_pref_file").setOnPreferenceClickListener(
				new SaveWhatsAppPrefsListener(this));
		
		// Below Ice Cream Sandwich the floating-menu options are forced on or off and disabled,
		// with an explanatory summary.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String newSummary = getString(2131625526);
			@SuppressWarnings("deprecation")
			Preference floatingChecked = (Preference) preferenceScreen.findPreference(
					"chats_floating_menu_check");
			
			if (floatingChecked instanceof android.preference.CheckBoxPreference) {
				((CheckBoxPreference) floatingChecked).setChecked(true);
				floatingChecked.setSummary(newSummary);
				floatingChecked.setEnabled(false);
			}
			
			disableCheckBoxPreference("chats_hide_labels_check", true,
					newSummary);
			disableCheckBoxPreference("chats_fab_mini_check", true,
					newSummary);
			disableCheckBoxPreference("chats_hide_fab1_check", true,
					newSummary);
			disableCheckBoxPreference("chats_hide_fab2_check", true,
					newSummary);
			disableCheckBoxPreference("chats_hide_fab3_check", true,
					newSummary);
			disableCheckBoxPreference("chats_hide_fab4_check", true,
					newSummary);
			@SuppressWarnings("deprecation")
			Preference dunnoList = (Preference) preferenceScreen.findPreference(
					"chats_fab4_options_array");
			
			if (dunnoList instanceof android.preference.ListPreference) {
				dunnoList.setSummary(newSummary);
				dunnoList.setEnabled(false);
			}
		}
		
		// Below KitKat immersive preferences are disabled; these lookups assume each key exists on
		// the screen.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			String newSummary2 = getString(2131625864);
			@SuppressWarnings("deprecation")
			Preference dunnoChecked = (Preference) preferenceScreen.findPreference(
					"chat_immersive_screen");
			dunnoChecked.setEnabled(false);
			dunnoChecked.setSummary(newSummary2);
			
			@SuppressWarnings("deprecation")
			Preference dunnoChecked2 = (Preference) preferenceScreen.findPreference(
					"chats_immersive_screen");
			dunnoChecked2.setEnabled(false);
			dunnoChecked2.setSummary(newSummary2);
			
			@SuppressWarnings("deprecation")
			Preference dunnoChecked3 = (Preference) preferenceScreen.findPreference(
					"contacts_immersive_screen");
			dunnoChecked3.setEnabled(false);
			dunnoChecked3.setSummary(newSummary2);
			
			disableCheckBoxPreference("chat_immersive_mode_check", true,
					newSummary2);
			disableCheckBoxPreference("chats_immersive_mode_check", true,
					newSummary2);
			disableCheckBoxPreference("contacts_immersive_mode_check", true,
					newSummary2);
		}

		String pVersion = getString(2131625339);
		pVersion.contains("HoLo");
		pVersion.contains("beta");
		
		@SuppressWarnings("deprecation")
		PreferenceScreen anotherScreen = (PreferenceScreen) findPreference("clean_whatsapp_screen");
		anotherScreen.setOnPreferenceClickListener(
				new CleanScreenListener(this));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		Preference prefy = findPreference(key);
		// findPreference returns null for keys not shown on this screen, so refreshPreference and
		// the instanceof checks below must tolerate null.
		refreshPreference(prefs, findPreference(key));

		if (prefy instanceof ListPreference) {
			ListPreference listpref = (ListPreference) prefy;
			// getEntry() returns null when the stored value matches no entry, which would throw
			// here.
			final String entry = listpref.getEntry().toString();
			prefy.setSummary("" + entry);

			// Change the language automatically
			if (listpref.getKey().equals("language_preference")) {
				setLanguage(getApplicationContext(), this);
				// Changing the language sets debugEnabled so the next back press exits the
				// process.
				debugEnabled = true;
			} else if (listpref.getKey().equals("chats_gd_bg_odd_mode")) {
				Preference pref = findPreference("chats_gd_bg_odd_color_picker");
				// A mode value containing "0" anywhere disables its colour picker, so "10" also
				// disables it; any other value enables it.
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("chats_gd_bg_even_mode")) {
				Preference pref = findPreference("chats_gd_bg_even_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("edit_layout_gd_bg_mode")) {
				Preference pref = findPreference("edit_layout_gd_bg_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("background_gd_bg_mode")) {
				Preference pref = findPreference("background_gd_bg_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("contacts_gd_bg_odd_mode")) {
				Preference pref = findPreference("contacts_gd_bg_odd_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("contacts_gd_bg_even_mode")) {
				Preference pref = findPreference("contacts_gd_bg_even_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("chats_header_gd_bg_mode")) {
				Preference pref = findPreference("chats_header_gd_bg_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("contacts_header_gd_bg_mode")) {
				Preference pref = findPreference("contacts_header_gd_bg_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("header_gd_bg_mode")) {
				Preference pref = findPreference("header_gd_bg_color_picker");
				if (listpref.getValue().contains("0")) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}
			} else if (listpref.getKey().equals("chats_show_contact_status_check_mode")) {
				Preference showContactsPref = (Preference) findPreference("chats_elapsed_time_check");
				showContactsPref.setEnabled(false);
				// The picker is disabled first and re-enabled only for a mode above zero; a
				// non-numeric value throws NumberFormatException here.
				if (Integer.parseInt(listpref.getValue()) > 0) {
					showContactsPref.setEnabled(true);
				}
			}
		}
		
		if (prefy instanceof android.preference.CheckBoxPreference) {
			updateCheckBoxSummary(prefs, key);
			updatePhotoSizePrefs(prefs, key);
		}
		
		// update icons
		if (prefy instanceof ImageListPreference) {
			ImageListPreference listpref = (ImageListPreference) prefy;
			if (listpref.getKey().equals("appicons_list")) {
				listpref.getEntry().toString();
				prefy.setSummary(""
					+ String.valueOf(listpref.getEntry()));
				try {
					updateLauncherIcon(this);
				} catch (Exception e) {
					Log.e("Utils", e.toString());
				}
			}
			if (listpref.getKey().equals("notifybar_colors_list")) {
				BackupHelper.showConfirmDialog(this);
			}
		}
		
		// Everything below runs only while the static initialized flag is false.
		if (!initialized) {
			try {
				Preference pref2 = findPreference(key);

				if (pref2 != null) {
					if (pref2.getKey().equals("square_photo_check")
							|| pref2.getKey().equals("participant_name_line_color_picker")
							|| pref2.getKey().equals("bubble_style_list")
							|| pref2.getKey().equals("custom_wallpaper_check")
							|| pref2.getKey().equals("profile_photo_wallpaper_check")
							|| pref2.getKey().equals("always_online_check")
							|| pref2.getKey().equals("no_light_prefs_theme_check")) {
						// The confirm dialog for these keys is shown only while appliedFlag is
						// false; appliedFlag is cleared again when chats_unread_msg_count_color_
						// changes.
						if (!appliedFlag) {
							BackupHelper.showConfirmDialog(this);
						}
					}

					if (appliedFlag) {
						if (pref2.getKey().equals("chats_unread_msg_count_color_")) {
							appliedFlag = false;
						}
					}

					// These are substring checks, so any key containing "chats_" or "widget_" sets
					// debugEnabled, which makes the next back press end the process.
					if (pref2.getKey().contains("chats_")
							|| pref2.getKey().contains("widget_")
							|| pref2.getKey().contains("emoji_hide_plus_tab_check")
							|| pref2.getKey().contains("disable_icon_counter_check")) {
						debugEnabled = true;
					}

					if (pref2.getKey().equals("auto_updates_hour_picker")) {
						boolean autoUpdateEnabled = prefs
								.getBoolean("auto_updates_check", false);
						if (autoUpdateEnabled) {
							String toastmsg;
							autoUpdateScheduled = true;
							// Zero hours selects a separate message; any other value is formatted
							// into the message, e.g. 6 gives the text built from 2131625518 with
							// 6.
							int hours = prefs.getInt(key, 0);

							switch (hours) {
								case 0:
									toastmsg = getString(2131625519);
									break;
								default:
									toastmsg = getString(
										2131625518, hours);
									break;
							}

							showToast(toastmsg);

							SharedPreferences.Editor editor;
							long currentTimeMillis = System
									.currentTimeMillis();
							SharedPreferences wmpref = getSharedPreferences(
									"com.NorviLin_utils", MODE_PRIVATE);
							// The listener is detached around this write so storing lastUpdateTime
							// does not re-enter onSharedPreferenceChanged for the same file.
							wmpref.unregisterOnSharedPreferenceChangeListener(this);
							editor = wmpref.edit();
							editor.putLong("lastUpdateTime", currentTimeMillis);
							editor.commit();
							wmpref.registerOnSharedPreferenceChangeListener(this);
						}
					}
					
					if (pref2.getKey().equals("image_size_ratio_picker")) {
						if (prefs.getInt(key, 0) == 100) {
							showToast(getString(2131625536));
						}
					}
					if (pref2.getKey().equals("image_preview_size_picker")) {
						if (prefs.getInt(key, 0) > 200) {
							showToast(getString(2131625537));
						}
					}
					if (pref2.getKey().equals("square_photo_ratio_picker")) {
						int ratio = prefs.getInt("square_photo_ratio_picker", 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
