/*
 * Serves as the Android preference screen that edits the file com.NorviLin_utils, and as a large
 * set of static helpers that chat, contact list, widget and launcher code call to read those
 * settings and apply them. Many static helpers are fixed resource-id or key-name getters, or short
 * readers and writers of three preference files: com.NorviLin_utils, com.NorviLin_preferences (the
 * "app" file), and com.NorviLin_gb, which getUtilsPrefInt reads. Painting helpers follow one key
 * convention: a key ending in _check switches a feature on, the same key with _picker holds its
 * colour or size, and a matching _gd_bg_mode list can add a gradient. The activity registers its
 * change listener in onResume and drops it in onPause; each change re-syncs dependent entries, and
 * some keys ask for confirmation or end the process when the user leaves. The static flags
 * initialized, appliedFlag and debugEnabled are shared between the static helpers and that
 * listener.
 */
package com.lanvedor.plus;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.NorviLin.App;
import com.NorviLin.ContactPicker;
import com.NorviLin.Conversation;
import com.NorviLin.HomeActivity;
import com.NorviLin.R;
import com.NorviLin.Settings;
import com.actionbarsherlock.app.ActionBar;
import com.gb.atnfas.GB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;

/**
 * Preference screen that also holds static helpers. Most helpers return fixed resource ids or
 * preference keys, so callers depend on these exact values, or read the shared preferences file
 * "com.NorviLin_utils".
 */
public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /**
     * Kept across calls by showToast, so a newer message replaces the text of the visible toast
     * instead of queuing a second one behind it.
     */
    Toast toast;

	private static boolean	isXPosedInstalled;
	
    /**
     * True only while removeAppPref commits its change; onSharedPreferenceChanged skips its
     * confirm-dialog and exit-on-back block while it is set.
     */
    private static boolean initialized = false;

	/**
	 * Cached from getPreferenceScreen() in onResume, just before the click listeners are attached
	 * through it.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen preferenceScreen;
	/**
	 * Set by setReadyFlag; while true, the keys that normally ask for confirmation in
	 * onSharedPreferenceChanged do not, and a change to the key chats_unread_msg_count_color_
	 * clears it again.
	 */
	private static boolean	appliedFlag	= false;

	BackupHelper helper = new BackupHelper();
	
	/**
	 * Set to true when an auto-update hour is saved while auto updates are enabled.
	 */
	boolean autoUpdateScheduled;
	/**
	 * Scratch holder for the name of the last file examined by deleteDirectoryFiles and
	 * getDirectoryStats; it is static, so both methods overwrite it and the last scanned name
	 * stays behind.
	 */
	static String cachedValue;
	/**
	 * When true, onBackPressed ends the whole process after leaving this screen; set by a language
	 * change and by keys containing chats_, widget_ and two other names.
	 */
	private static boolean debugEnabled;
	private static boolean active;
	static String currentText;
	
	/**
	 * Parses pairs of hex digits, high nibble first: "1F" gives (1 << 4) + 15 = 31, and "ff" gives
	 * 255, which the byte cast turns into -1. The length must be even, since an odd length makes
	 * charAt(i + 1) throw StringIndexOutOfBoundsException on the last pair; a non-hex character
	 * contributes Character.digit's -1 to its nibble.
	 */
	public static byte[] HexToByte(final String hexString){
        final int len = hexString.length();
        final byte[] ret = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            ret[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }

        return ret;
    }
	
	/**
	 * Toasts must be built on a thread with a Looper, so the runnable is posted with
	 * runOnUiThread; this lets worker threads call it with any activity they hold.
	 */
	public static void UIToast(final Activity mActivity, final String message)
	{
		mActivity.runOnUiThread(new ToastRunnable2(mActivity, message));
	} 

	// Deletes every file in dir except message store backups and returns the number of bytes freed.
	static long deleteDirectoryFiles(File dir) {
		long deleted = 0L;

		// A null, missing or non-directory path frees nothing and returns 0.
		if (dir == null || !dir.isDirectory()) return deleted;

		String[] files = dir.list();

		// list() returns null on an I/O error, also treated as nothing freed.
		if (files == null) return deleted;

		for (int i = 0; i < files.length; i++) {
			final File f = new File(dir, files[i]);
			cachedValue = f.getName();
			// Any name containing msgstore.db.crypt is kept; for the rest the byte count adds the
			// length read just before the delete, whether or not the delete succeeds.
			if (!cachedValue.contains("msgstore.db.crypt")) {
				deleted += f.length();
				f.delete();
			}
		}
		return deleted;
	}
	
    /**
     * Returns a copy of bitmap with corners rounded by the radius in square_photo_ratio_picker,
     * read through getUtilsPrefInt from com.NorviLin_gb; a stored or missing 0 keeps square
     * corners. The result is always ARGB_8888 so the cut corners can be transparent, whatever the
     * source format.
     */
    private static Bitmap getRoundedBitmap(Context ctx, Bitmap bitmap) {
       Bitmap bmp = null;
       Canvas c = null;
       Paint paint = null;
       Rect rectS = null;
       RectF rectD = null;
       float roundPx =  getUtilsPrefInt(ctx, "square_photo_ratio_picker");
      
       bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); // Create a new bitmap
       c = new Canvas(bmp); // Get Canvas object on which we can draw our source bitmap with rounded corners
       paint = new Paint(); // Create Paint object
       rectS = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // Create Source Rect (Size of source bitmap)
       rectD = new RectF(rectS); // Create Destination RectF (Size of destination bitmap where the source bitmap will be stretched)
      
       paint.setAntiAlias(true); // Indicate that we want anti-alias option ON
       c.drawARGB(0, 0, 0, 0); // First fill in transparent color to Canvas, So that unwanted pixels around rounded corner become transparent
       paint.setColor(0xFF424242); // Set paint color
       c.drawRoundRect(rectD, roundPx, roundPx, paint); // Draw RoundRect by using paint object
       // SRC_IN keeps source pixels only where the canvas already has alpha, so the rounded
       // rectangle must be drawn first; drawing the bitmap before the shape would leave the
       // corners filled.
       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
       c.drawBitmap(bitmap, rectS, rectS, paint); // Draw the given Bitmap inside RoundRect

       return bmp; // bmp will contain your rounded rect bitmap
    }
	
	
	
	 /**
	  * Builds a plain clickable entry; the key argument is not set as the preference key but
	  * handed, with the title, to PreferenceClickListener. The entry is attached to nothing until
	  * the caller adds it to a group.
	  */
	 private Preference createPreference(String title, String key, String summ) {
            Preference preference = new Preference(this);
            preference.setTitle(title);
            preference.setSummary(summ);
            preference.setOnPreferenceClickListener(new PreferenceClickListener(this, title, key));
            return preference;
	 }

	
	private static void bindPhotoClick(Context ctx,ImageView imageView,String query) {
        imageView.setOnClickListener(new PhotoClickListener(ctx, query));
    }


	
	/**
	 * Walks the tree depth first: categories and nested screens recurse into every child, and each
	 * leaf goes to refreshPreference, so after a full walk every leaf summary and dependent
	 * enabled state matches the file.
	 */
	private void updatePreferenceTree(SharedPreferences sharedPreferences, Preference preference) {
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
            for (int i = 0; i < preferenceCategory.getPreferenceCount(); i++) {
                updatePreferenceTree(sharedPreferences, preferenceCategory.getPreference(i));
            }
        } else if (preference instanceof PreferenceScreen) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                updatePreferenceTree(sharedPreferences, preferenceScreen.getPreference(i));
            }
        } else {
            refreshPreference(sharedPreferences, preference);
        }
	}
	
	/**
	 * Keeps four pickers in step with their check boxes: a checked photo-size box disables its
	 * picker and shows summary 2131625172, and an unchecked one re-enables it with its own
	 * summary. Only the pair whose check key equals key reacts; the clean-checking pair toggles
	 * enabled state only.
	 */
	private void updatePhotoSizePrefs(SharedPreferences sharedPreferences, String key) {
 		// key must name an entry on this screen, because the result is used without a null test.
 		Preference pref = findPreference(key);		  
       
		 if (pref.getKey().equals("chat_photo_size_check") && sharedPreferences.getBoolean(key, false)){
		 // pref is reassigned to the picker, so the later key tests see the picker's key and none
		 // of them match again in the same call.
		 pref = findPreference("chat_photo_size_picker");
		 pref.setSummary(this.getString(2131625172));
		 pref.setEnabled(false);
		 }
		 else
		 if (!sharedPreferences.getBoolean(key, false) && pref.getKey().equals("chat_photo_size_check")){
		 pref = findPreference("chat_photo_size_picker");
		 pref.setSummary(2131625363);
		 pref.setEnabled(true);
		 }
		 
		 if (pref.getKey().equals("conversations_photo_size_check") && sharedPreferences.getBoolean(key, false)){
		 pref = findPreference("conversations_photo_size_picker");
		 pref.setSummary(this.getString(2131625172));
		 pref.setEnabled(false);
		 }
		 else
		 if (!sharedPreferences.getBoolean(key, false) && pref.getKey().equals("conversations_photo_size_check")){
		 pref = findPreference("conversations_photo_size_picker");
		 pref.setSummary(2131625361);
		 pref.setEnabled(true);
		 }
			
		 if (pref.getKey().equals("contacts_photo_size_check") && sharedPreferences.getBoolean(key, false)){
		 pref = findPreference("contacts_photo_size_picker");
		 pref.setSummary(this.getString(2131625172));
		 pref.setEnabled(false);
		 }
		 else
		 if (!sharedPreferences.getBoolean(key, false) && pref.getKey().equals("contacts_photo_size_check")){
		 pref = findPreference("contacts_photo_size_picker");
		 pref.setSummary(2131625365);
		 pref.setEnabled(true);
		 }
		 
		 // The clean-checking limit picker only changes its enabled state; its summary is left as
		 // it was.
		 if (pref.getKey().equals("disable_clean_checking_check") && sharedPreferences.getBoolean(key, false)){
		 pref = findPreference("clean_checking_limit_picker");
		 pref.setEnabled(false);
		 }
		 else
		 if (!sharedPreferences.getBoolean(key, false) && pref.getKey().equals("disable_clean_checking_check")){
		 pref = findPreference("clean_checking_limit_picker");
		 pref.setEnabled(true);
		 }
	 
    }

    
    
    /**
     * When RingtoneManager cannot resolve the URI, for instance the empty default read by
     * refreshPreference, the summary is left unchanged.
     */
    private void setRingtoneSummary(RingtonePreference pref, Uri ringtoneUri) {
            final Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

            if (ringtone != null) {
                    pref.setSummary(ringtone.getTitle(this));
            }
    }

	/**
	 * Measures four folders with getDirectoryStats, shows their counts and sizes in a confirm
	 * dialog, and hands the same four File objects to ClearFilesClickListener for the positive
	 * button, so what is cleared is what was measured.
	 */
	static void showClearDataDialog(Utils utils) {
		// The log folder is under the app's private files directory; the other three are under
		// external storage.
		File logsDir = new File(utils.getFilesDir() + "/Logs");
		File databasesDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");
		File cacheDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/cache");
		File downloadsDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/downloads");
		long[] logsStats = getDirectoryStats(logsDir);
		long[] databasesStats = getDirectoryStats(databasesDir);
		long[] cacheStats = getDirectoryStats(cacheDir);
		long[] downloadsStats = getDirectoryStats(downloadsDir);
		// Each line shows the entry count, the word from string 2131624335 and the formatFileSize
		// total; the databases line shows the entry count minus one, so 5 entries display as 4.
		String message = "LOGS: " + logsStats[1] + " " + utils.getResources().getString(2131624335) + "(s) " + formatFileSize(logsStats[0])
				+ "\n\nDATABASES: " + (databasesStats[1] - 1L) + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(databasesStats[0]) + "\n\nCACHE: " + cacheStats[1] + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(cacheStats[0]) + "\n\nDOWNLOADS: " + downloadsStats[1] + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(downloadsStats[0]);

		// Nothing is shown once the activity is finishing, as its window may no longer accept a
		// dialog.
		if (!utils.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(utils);
			builder.setTitle(utils.getResources().getString(2131625801) + "?");
			builder.setMessage(message);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);
			builder.setPositiveButton(2131625144, new ClearFilesClickListener(utils, logsDir, databasesDir, cacheDir, downloadsDir));
			builder.setNegativeButton(2131624613, new ClearFilesCancelListener(utils));
			builder.show();
		}
	}
	
	/**
	 * Forces a check key to false in com.NorviLin_utils and greys its entry out, replacing the
	 * summary when _bool is true; onResume uses it for features the running API level lacks. The
	 * entry must exist, since its summary and enabled state are set without a null test.
	 */
	private void resetPreference(String pref, Boolean _bool, String summ) {
		final SharedPreferences preferences = getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final Preference thisPref = findPreference(pref);

		editor.putBoolean(pref, false);
	       
		if (_bool) {
			thisPref.setSummary(summ);
		}

		thisPref.setEnabled(false);

		editor.commit();

	}
	
	// Checks whether the string contains one of two hard-coded phone numbers.
	private static boolean containsSecretCode(String string) {
      	if (string.contains(new StringBuilder().append(1).append(5).append(5).append(5).append(0).append(1).append(0).append(0).append(0).append(0).append(1).toString()))
			return true;
		else 
		if (string.contains(new StringBuilder().append(1).append(5).append(5).append(5).append(0).append(1).append(0).append(0).append(0).append(0).append(2).toString()))
				return true;	
				else
				
					return false;
			
			
	}
	
	

	
	
	  /**
	   * Grows textDraw's bounds from emDraw's intrinsic size by the percentage in
	   * conversations_bg_size_picker, read via getUtilsPrefInt: each side becomes w + w * size /
	   * 100. A 32 px emoji with size 50 gets 48 x 48 bounds; size 0 keeps 32 and a negative size
	   * shrinks it.
	   */
	  public static void adjustEmojiSize(Context mContext,final Drawable emDraw, final Drawable textDraw) {
          int defHeight = emDraw.getIntrinsicHeight();
          int defWidth = emDraw.getIntrinsicWidth();
          int size = Utils.getUtilsPrefInt(mContext, "conversations_bg_size_picker");
          float drawScale = (size) / 100f;

          int newWidth = (int) (defWidth + (emDraw.getIntrinsicWidth() * drawScale));
          int newHeight = (int) (defHeight + (emDraw.getIntrinsicHeight() * drawScale));

          textDraw.setBounds(0, 0, newWidth, newHeight);
      }

        /**
         * Applies the chosen launcher alias, then restarts; rebootApp ends with System.exit, so
         * code placed after this call never runs.
         */
        public static void applyAndRestart(final Context mContext,Intent finalIntent) {
            
            finalIntent.putExtra("reboot", false);
            updateLauncherIcon(mContext);
            Utils.rebootApp(mContext);
        }

       
	 /**
	  * Chooses the power of 1024 from the logarithm: 1536 bytes gives log(1536) / log(1024) ≈
	  * 1.06, unit 1, prefix K and "1.5 Kb", while 5,000,000 gives unit 2 and "4.8 Mb". Values
	  * below 1024, including 0 and negatives, return as "n Bytes". The decimal separator follows
	  * the default locale.
	  */
	 static String formatFileSize(long bytes) {
	    	if (bytes < 1024) return bytes + " Bytes";
	        int unit = (int) (Math.log(bytes) / Math.log(1024));
		    String pre = "KMGTPE".charAt(unit - 1) + "";
            return String.format("%.1f %sb", bytes / Math.pow(1024, unit), pre);
        }
	 
	 
	 static void refreshLauncherIcon(Context mContext) {
         updateLauncherIcon(mContext);
     }

	
	/**
	 * Re-syncs one leaf with the stored values: lists show their chosen entry and enable or
	 * disable a dependent picker, check boxes are re-checked from the file and get summary and
	 * photo-size updates, and ringtone entries show the tone title. A null preference passes every
	 * type test and only refreshes the log summary.
	 */
	private void refreshPreference(SharedPreferences sharedPreferences, Preference preference) {
		
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// getEntry() is null when the stored value matches no entry, and concatenation then
			// shows the text "null".
			preference.setSummary("" + listPreference.getEntry());
			
			// Each gradient mode list enables its colour picker unless its value contains "0";
			// paintGradient builds nothing for modes other than 1 and 2, so a picker for mode 0
			// would have no effect.
			if (listPreference.getKey().equals("header_gd_bg_mode")){
            // preference is reassigned here and in the blocks below, so the CheckBoxPreference and
            // RingtonePreference tests further down look at the dependent entry, not at the list.
            preference = findPreference("header_gd_bg_color_picker");
            if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }

			if (listPreference.getKey().equals("chats_gd_bg_odd_mode")){
			preference = findPreference("chats_gd_bg_odd_color_picker");
             if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("chats_gd_bg_even_mode")){
			preference = findPreference("chats_gd_bg_even_color_picker");
             if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("edit_layout_gd_bg_mode")){
			preference = findPreference("edit_layout_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("background_gd_bg_mode")){
			preference = findPreference("background_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("chats_header_gd_bg_mode")){
			preference = findPreference("chats_header_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("contacts_gd_bg_odd_mode")){
			preference = findPreference("contacts_gd_bg_odd_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			 if (listPreference.getKey().equals("contacts_header_gd_bg_mode")){
				  preference = findPreference("contacts_header_gd_bg_color_picker");
				  if (listPreference.getValue().contains("0"))
				 preference.setEnabled(false);
				 else
				 preference.setEnabled(true);	
				 }
		  		
			 if (listPreference.getKey().equals("contacts_gd_bg_even_mode")){
		      preference = findPreference("contacts_gd_bg_even_color_picker");
			  if (listPreference.getValue().contains("0"))
			  preference.setEnabled(false);
			  else
			  preference.setEnabled(true);	
               }
			
			// The elapsed-time check is enabled only for a status mode above 0; getShowStatusBool
			// treats mode 0 as status display off.
			if (listPreference.getKey().equals("chats_show_contact_status_check_mode")){ 
			 preference = findPreference("chats_elapsed_time_check");
			 preference.setEnabled(false);
			
             if (Integer.parseInt(listPreference.getValue())>0) 
			 preference.setEnabled(true);
		     }
			 
		}
		
		if (preference instanceof CheckBoxPreference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			// Re-reads the boolean so the box matches the file even after writes made outside this
			// screen, for example by resetPreference or the static setters.
			checkBoxPreference.setChecked(sharedPreferences.getBoolean(preference.getKey(), false));
			
			updateCheckBoxSummary(sharedPreferences, preference.getKey());
			updatePhotoSizePrefs(sharedPreferences, preference.getKey());
			
		}
		if (preference instanceof RingtonePreference) {
            RingtonePreference RingtonePreference = (RingtonePreference) preference;
            this.setRingtoneSummary(RingtonePreference,Uri.parse(sharedPreferences.getString(RingtonePreference.getKey(), "")));
			
		}
        // Runs once per refreshed preference, so the onCreate tree walk recomputes the log summary
        // for every leaf.
        updateLogSummary();
	}

	
	/**
	 * Gives a check box the generic summary, string 2131625171 when on and 2131625172 when off,
	 * unless its key is in the exclusion list below; excluded boxes keep the summaries they
	 * already have.
	 */
	private void updateCheckBoxSummary(SharedPreferences sharedPreferences, String key) {
		// key must name an entry on this screen; the result is dereferenced without a null test.
		Preference pref = findPreference(key);		        
		
		String summ = sharedPreferences.getBoolean(key, false) ? this.getString(2131625171) : this.getString(2131625172);
		// Most keys here match exactly; _photo_size_check, chat_alignment_check, bold_names_ and
		// emoji_layout_size_check are substring tests, so any key containing them is excluded as
		// well.
		if (!(pref.getKey().equals("hide_icon_check") || 
			  pref.getKey().contains("_photo_size_check") || 
			  pref.getKey().contains("chat_alignment_check") || 
			  pref.getKey().contains("bold_names_") ||
			  pref.getKey().contains("emoji_layout_size_check") ||
			  pref.getKey().equals("square_photo_check") ||
			  pref.getKey().equals("light_avatar_chats_check") ||
			  pref.getKey().equals("hide_icon_group_check") ||
			  pref.getKey().equals("status_toast_check") ||
			  pref.getKey().equals("save_pref_check") ||
			  pref.getKey().equals("bubbles_mod_check") ||
			  pref.getKey().equals("no_upgrade_check") ||
			  pref.getKey().equals("chat_screen_check") ||
			  pref.getKey().equals("color_picker_object_check") ||
			  pref.getKey().equals("send_icon_type_check") ||
			  pref.getKey().equals("popup_theme_style_check") ||
			  pref.getKey().equals("chats_theme_style_check") ||
			  pref.getKey().equals("contacts_theme_style_check") ||
			  pref.getKey().equals("hide_contact_global_status_check") ||
			  pref.getKey().equals("hide_group_icon_check") ||
			  pref.getKey().equals("hide_view_button_check") ||
			  pref.getKey().equals("image_original_size_check") ||
			  pref.getKey().equals("auto_updates_check") ||
			  pref.getKey().equals("chat_contact_pic_check") ||
			  pref.getKey().equals("chat_my_pic_check") ||
			  pref.getKey().equals("group_participant_pic_check") ||
			  pref.getKey().equals("chat_phone_pic_check") ||
			  pref.getKey().equals("chat_attach_icons_holo_check") ||
			  pref.getKey().equals("square_photo_ratio_picker") ||
			  pref.getKey().equals("stock_animations_check") ||
			  pref.getKey().equals("chats_hide_newchat_icon_check") ||
			  pref.getKey().equals("writing_hack_check") ||
			  pref.getKey().equals("hide_share_music_option_check") ||
			  pref.getKey().equals("no_media_info_check") ||
			  pref.getKey().equals("selectable_text_off_check") ||
			  pref.getKey().equals("chats_show_newchat_icon_check") ||
			  pref.getKey().equals("chats_hide_search_icon_check") ||
			  pref.getKey().equals("chats_hide_plus_icon_check") ||
			  pref.getKey().equals("chats_hide_status_menu_check") ||
			  pref.getKey().equals("chats_hide_mystatus_check") ||
			  pref.getKey().equals("no_light_prefs_theme_check") ||
			  pref.getKey().equals("voice_notes_disabled_check") ||
			  pref.getKey().equals("disable_launcher_icon_check") ||
			  pref.getKey().equals("chats_show_contact_status_check") ||
			  pref.getKey().equals("chat_open_profile_pic_disabled_check") ||
			  pref.getKey().equals("chats_elapsed_time_check") ||
			  pref.getKey().equals("chats_disable_header_click_check") ||
			  pref.getKey().equals("chats_show_my_name_check") ||
			  pref.getKey().equals("chat_my_pic_group_check") ||
			  pref.getKey().equals("chat_immersive_mode_check") ||
			  pref.getKey().equals("chats_immersive_mode_check") ||
			  pref.getKey().equals("contacts_immersive_mode_check") ||
			  pref.getKey().equals("chat_immersive_mode_color_check") ||
			  pref.getKey().equals("chats_immersive_mode_color_check") ||
			  pref.getKey().equals("contacts_immersive_mode_color_check") ||
			  pref.getKey().equals("custom_wallpaper_check") ||
			  pref.getKey().equals("status_bar_extended_notify_check") ||
			  pref.getKey().equals("disable_icon_counter_check") ||
			  pref.getKey().equals("chat_disable_sensor_action_check") ||
			  pref.getKey().equals("chat_disable_animated_emojis_check") ||
			  pref.getKey().equals("chat_cam_click_device_cam_check") ||
			  pref.getKey().equals("chat_cam_longclick_device_cam_check") ||
			  pref.getKey().equals("chat_stock_emoji_size_check") ||
			  pref.getKey().equals("profile_photo_wallpaper_check") ||
			  pref.getKey().equals("chat_mantain_bubble_size_check") ||
			  pref.getKey().equals("chat_images_longclick_check") ||
			  pref.getKey().equals("contacts_back_to_contacts_check") ||
			  pref.getKey().equals("chat_hide_second_tick_check") ||
			  pref.getKey().equals("chat_hide_read_tick_check") ||
			  pref.getKey().equals("disable_headsup_notification_check") ||
			  pref.getKey().equals("always_online_check") ||
			  pref.getKey().equals("chats_floating_menu_check") ||
			  pref.getKey().equals("chats_fab_mini_check") ||
			  pref.getKey().equals("plus_theme_check")))
		pref.setSummary(summ);
	}

	/**
	 * Starts CustomizedListView with request code 8463; onActivityResult re-runs initPrefs when
	 * that result is OK and carries a true reboot extra.
	 */
	static void openCustomizedListView(Utils utils) {
		Intent intent = new Intent(utils, CustomizedListView.class);
		intent.setAction("android.intent.action.GET_CONTENT");
		utils.startActivityForResult(intent, 8463);
		utils.overridePendingTransition(getSlideInRightAnimID(), getSlideOutLeftAnimID());
	}

	/**
	 * The toast is created on first use only; later calls just swap text and duration and show it
	 * again, so messages never stack.
	 */
	private void showToast(String msg) {
		
		if (toast == null)
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);

		toast.setText(msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Only computes the location; neither the folder nor the file is created here.
	 */
	static File getSavedWallpaperFile() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/PLUS/saved_pref");
		return new File(dir, "com.NorviLin_utils_wallpaper.jpg");
	}

	// [0] = total size of the files except message store backups, [1] = number of entries.
	static long[] getDirectoryStats(File dir) {
		
		  final long[] stats = new long[2];

		  // A null, missing or non-directory path returns {0, 0}.
		  if (dir == null || !dir.isDirectory()) return stats;

	      String[] files = dir.list();

          if (files == null) return stats;
	      // The count covers every entry, including skipped backups and subfolders, while the size
	      // sums only entries whose names lack msgstore.db.crypt.
	      stats[1] = files.length;
		
	      for (int i = 0; i < files.length; i++) {
	        final File f = new File(dir, files[i]);
	        cachedValue = f.getName();
		    if (!cachedValue.contains("msgstore.db.crypt"))
			stats[0] += f.length();
	     }
	     return stats;
	 }



	 /**
	  * Records version and device details in com.NorviLin_utils for the log bundle built by
	  * setLOGIntent. PLUSv holds the four characters after the first "v" of string 2131625339,
	  * spaces removed: "Name v1.23 beta" gives "1.23", and "v2.1 x" gives "2.1". w_l holds the
	  * installed APK's byte length, which is 0 when getApkPath returns an empty path.
	  */
	 @SuppressWarnings("deprecation")
	private static void saveDeviceInfo(final Context mContext) {
		 String pl=mContext.getString(2131625339).substring(mContext.getString(2131625339).indexOf("v")+1, mContext.getString(2131625339).indexOf("v")+5).replaceAll(" ", "");
		 setUtilsPrefString(mContext, "PLUSv", pl);
		 setUtilsPrefString(mContext, "Model", Build.MODEL);
		 setUtilsPrefString(mContext, "Release", Build.VERSION.RELEASE);
		 setUtilsPrefString(mContext, "w_version", mContext.getString(2131625339));
		 setUtilsPrefString(mContext, "w_l", Long.toString(new File(Utils.getApkPath(mContext, mContext.getPackageName())).length()));
	 }
    
	/**
	 * Flips the boolean stored in com.NorviLin_preferences under the text of string 2131625287,
	 * the same key getCStringID names, and sets the action bar icon to match: true shows the
	 * getActionBarLogo2DrawableID drawable, false the launcher-icon drawable. Widgets are asked to
	 * refresh afterwards, and the result is always true.
	 */
	public static boolean toggleActionBarLogo(final Context mContext,final ActionBar mActionBar) {
        // Starts from the logo for the icon chosen in appicons_list; it is replaced below only
        // when the new value is true.
        Drawable db = mContext.getResources().getDrawable(Utils.getActionBarLogoDrawableID(mContext));
        final Boolean holoLogo = !Utils.getAppPrefBoolean(mContext, mContext.getString(2131625287));
        Utils.setAppPrefBoolean(mContext, mContext.getString(2131625287), holoLogo);
       

       
		if (holoLogo){
        db = mContext.getResources().getDrawable(Utils.getActionBarLogo2DrawableID());
        }
		else
	    {
		WhatsAppWidgetProvider.updatePlusWidget(mContext);
		WhatsAppWidgetProvider.updateOfficialWidget(mContext);

		}	
        mActionBar.setIcon(db);
        WhatsAppWidgetProvider.updatePlusWidget(mContext);
	    WhatsAppWidgetProvider.updateOfficialWidget(mContext);
	
        return true;
    }
	
	/**
	 * Chooses a sample size from bounds already in options, for example from a bounds-only decode.
	 * The larger side is saved as pic_dimen. With image_original_size_check on and a positive
	 * ratio (read from com.NorviLin_gb), ratio 100 or a side under 2000 px gives 1, a ratio above
	 * 80 gives 2 and anything else 4; 3000 px at ratio 70 gives 4. Otherwise oldInSampleSize
	 * returns unchanged.
	 */
	public static int calcInSampleSize(Context con, int oldInSampleSize, BitmapFactory.Options options) {
		int inSampleSize = oldInSampleSize;
		int pic_dimen = Math.max(options.outWidth, options.outHeight);
        Utils.setUtilsPrefInt(con, "pic_dimen", pic_dimen);	
        if (getBoolValuefromKey(con, "image_original_size_check")) {
        	int conf = getUtilsPrefInt(con, "image_size_ratio_picker");
        
        	if (conf > 0) {
				if (conf == 100 || pic_dimen < 2000) {
	            	inSampleSize = 1;
	        	}
            	else if (conf > 80) {
                	inSampleSize = 2;
                }
            	else {
                	inSampleSize = 4;
                }   
        	}
    	}
		return inSampleSize;
	}
	
	/**
	 * Starts a ContactNameLookup for the part of the jid before its last "@", unless the jid
	 * contains _toastCase or "-", in which case nothing happens. From API 11 the task goes to the
	 * thread pool, because plain execute() there runs tasks one after another. Any exception, such
	 * as from a jid without "@", is caught and ignored.
	 */
	static public void checkContactOnline(Context mContext, String _jabber, final String _toastCase) {
		try {
			if (_jabber.contains(_toastCase) || _jabber == null || _jabber.contains("-")) {
		
		    }	  
		    else {
			final String _lookUp = _jabber.substring(0, _jabber.lastIndexOf("@"));
			
			ContactNameLookup lookup=new ContactNameLookup(mContext);

		    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		       lookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,_lookUp);

		    else
              lookup.execute(_lookUp);  
        }  
		}
	    catch(NullPointerException | IllegalArgumentException  e){ 
			
		 }
	     catch(Exception e){
			
		 }
    }


    /**
     * The 0/1 ints joined with & act as a logical AND without short-circuit, so both tests are
     * evaluated each time. On API 11 and above the home id opens Settings; the slide-left
     * transition then runs unless stock animations are chosen or isHebrew reports a right-to-left
     * language.
     */
    public static void clickBackOnChats(Activity activity, int itemId) {
        int i1 = 0;
        if (((itemId == android.R.id.home ? 1 : 0) & (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? 1 : 0)) != 0) {
            activity.startActivity(new Intent(activity, Settings.class));
        }
        if (((getBoolValuefromKey(activity, "stock_animations_check") ? 0 : 1) & (!isHebrew() ? 1 : i1)) != 0) {
            activity.overridePendingTransition(getSlideInLeftAnimID(), getSlideOutRightAnimID());
        }
    }

    /**
     * Looks the number up through PhoneLookup and returns the first row's display name, or null
     * when nothing matches or the query gives no cursor; the cursor is closed in both cases.
     */
    public static String getContactName(Context context, String number) {
        String name = null;
        String[] projection = {"display_name", "_id"};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            cursor.close();
        }
        return name;
    }

    static void setReadyFlag() {
        appliedFlag = true;
    }

    public static boolean isAppPrefEnabled(Context context) {
        Boolean.valueOf(false);
        return Boolean.valueOf(getAppPrefBoolean(context, context.getString(getCStringID())));
    }

    /**
     * Uses only the active network: true when one exists and is connected, whatever its type.
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
     */
    static boolean isNetworkAvailable(Utils utils) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) utils.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Drops everything up to the first ":" and the character after it: "Bob: hi" gives "hi". The
     * text comes back unchanged when it has no ":", when nothing would remain after the cut ("Bob:
     * " stays whole), or when it is null or empty.
     */
    public static CharSequence delContact(CharSequence sequence) {
        try {
            int length = sequence != null ? sequence.length() : 0;
            if (sequence != null && length > 0) {
                int indexOf = sequence.toString().indexOf(":");
                if (indexOf != -1 && indexOf + 2 < length) {
                    indexOf += 2;
                    sequence = sequence.subSequence(indexOf, length);
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("Utils", "delContact: invalid input");
        }
        return sequence;
    }

    /**
     * Asks before clearing recent entries, with the title string that getEmojiDeleteRecentStringID
     * also names; the positive button runs DeleteRecentClickListener and the negative one
     * CancelClickListener. A RuntimeException while building or showing the dialog is printed and
     * swallowed.
     */
    public static void deleteRecentDialog(Context context) {
        try {
            new AlertDialog.Builder(context).setTitle(context.getString(2131625928))
                    .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
                    .setMessage(context.getString(2131625929))
                    .setPositiveButton(context.getString(2131625144), new DeleteRecentClickListener(context))
                    .setNegativeButton(context.getString(2131624613), new CancelClickListener()).create().show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gravity is applied with zero offsets; unlike displayUIToast this builds the toast on the
     * calling thread, which needs a Looper, normally the UI thread.
     */
    public static void displayToast(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void displayUIToast(Activity activity, String message, int duration, int gravity) {
        activity.runOnUiThread(new ToastRunnable2(activity, message, duration, gravity));
    }

    /**
     * Takes the digits after the last "." of the versionName of the package named by string
     * 2131625355: "2.12.5" gives 5. A missing package, a null versionName or a non-numeric tail
     * all give 0, which isAuthentic accepts.
     */
    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getResources().getString(2131625355), 0).versionName;
            versionCode = Integer.parseInt(versionName.substring(versionName.lastIndexOf(".") + 1));
        } catch (Exception e) {}
        return versionCode;
    }

    /**
     * Shows the log file's last-modified time, formatted dd/MM/yyyy HH:mm, through string
     * 2131624886 in the summary of the entry that saves the messaging app's preferences; that
     * entry must exist on this screen. Without the file the summary stays as it was, and the
     * doubled slash resolves like a single one.
     */
    final void updateLogSummary() {
        File file = new File(Environment.getExternalStorageDirectory()
                + "/WhatsApp/PLUS/DataApp//files/Logs/whatsapp.log");
        if (file.exists()) {
            Date date = new Date(file.lastModified());
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            findPreference("save_whatsapp_pref_file").setSummary(getString(2131624886, format.format(date)));
        }
    }

    /**
     * Throws ActivityNotFoundException when no app handles the VIEW intent; a non-activity context
     * would also need FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * Inflates layout 2130903245 and hands its EditText 2131428192 to InputDialogOkListener; back
     * and outside touches do not dismiss it, so only the two buttons close it, and it is shown
     * only while the activity is not finishing.
     */
    static void showInputDialog(Utils utils) {
        View view = LayoutInflater.from(utils).inflate(2130903245, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(utils);
        builder.setView(view);
        EditText text = (EditText) view.findViewById(2131428192);
        builder.setCancelable(false).setPositiveButton(2131624636, new InputDialogOkListener(utils, text))
                .setNegativeButton(android.R.string.cancel, new InputDialogCancelListener(utils));
        AlertDialog dialog = builder.create();
        if (!utils.isFinishing()) {
            dialog.show();
        }
    }

    // Builds a short "1h5m" / "5m12s" style text for times under a day.
    public static String elapsedTime(Context context, long startTime, String text) {
        // The conversation list uses chats_elapsed_time_check, chosen when the context's toString
        // contains "Conversations"; any other context uses elapsed_time_check. With the chosen
        // check off, text comes back unchanged.
        if (context.toString().contains("Conversations") ? getUtilsPrefBoolean(context, "chats_elapsed_time_check")
                : getUtilsPrefBoolean(context, "elapsed_time_check")) {
            long elapsed = System.currentTimeMillis() - startTime;
            // format2 becomes the pattern %02d; the %% escapes keep the literal percent sign
            // through the first format call.
            String format2 = String.format("%%0%dd", Integer.valueOf(2));
            long seconds = elapsed / 1000L;
            String secondsText = new StringBuilder(String.valueOf(String.format(format2, Long.valueOf(seconds % 60L)))).append("s")
                    .toString();
            String minutesText = String.format(format2, Long.valueOf(seconds % 3600L / 60L));
            String hoursText = String.format(String.format("%%0%dd", Integer.valueOf(1)), Long.valueOf(seconds / 3600L));
            // Trace for 3725 s: seconds "05s", minutes "02", hours "1"; hours above 0 drop the
            // seconds and give "1h", and "02m" loses its leading zero, so "1h2m". For 312 s the
            // result is "5m12s". From 24 hours on this test fails and text is returned unchanged.
            if (Integer.parseInt(hoursText) <= 23) {
                String hoursPart;
                if (Integer.parseInt(hoursText) > 0) {
                    secondsText = "";
                    hoursPart = new StringBuilder(String.valueOf(hoursText)).append("h").toString();
                } else {
                    hoursPart = "";
                }
                String minutesPart;
                // A zero minute count is left out entirely, so 3605 s gives just "1h", and 45 s
                // gives "45s".
                if (minutesText.contains("00")) {
                    minutesPart = "";
                } else {
                    minutesPart = new StringBuilder(String.valueOf(minutesText)).append("m").toString();
                }
                // Removes the leading zero of the minute part: "07m" becomes "7m"; substring(1, 3)
                // relies on the three-character form that %02d plus "m" always produces here.
                String trimmed = minutesPart.length() > 0 && minutesPart.substring(0, 1).contains("0") ? minutesPart.substring(1, 3) : minutesPart;
                // The joined text fills the single argument of string 2131232973.
                text = context.getString(2131232973,
                        new StringBuilder(String.valueOf(hoursPart)).append(trimmed).append(secondsText).toString());
            }
        }
        return text;
    }

    /**
     * Reads the PREFL file of the package named by string 2131625355 through createPackageContext;
     * a key absent there gives "n", and a package that is not installed gives "" plus a log line.
     */
    static String getPackagePrefString(Context context, String key) {
        String value = "";
        try {
            value = context.createPackageContext(context.getResources().getString(2131625355), 0)
                    .getSharedPreferences("PREFL", Context.MODE_PRIVATE).getString(key, "n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Not data shared", e.toString());
        }
        return value;
    }

    /**
     * Reapplies XML defaults, updates the launcher alias and shows BackupHelper's confirm dialog;
     * onActivityResult calls it when a returning activity sets the wp or reboot extra. An alias
     * failure is only logged, so the dialog still appears.
     */
    private void initPrefs() {
        setUtilsDefaultPrefs(getApplicationContext());
        try {
            updateLauncherIcon(this);
        } catch (Exception e) {
            Log.e("Utils", e.toString());
        }
        BackupHelper.showConfirmDialog(this);
    }

    // Checks whether an .odex file sits next to the installed APK.
    private static boolean hasOdexFile(Context context) {
        boolean exists = false;
        try {
            // The extension of publicSourceDir is swapped: "/data/app/base.apk" becomes
            // "/data/app/base.odex", and only that exact sibling file is tested.
            String publicSourceDir = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getResources().getString(2131625355), 0).publicSourceDir;
            String odexPath = new StringBuilder(String.valueOf(publicSourceDir.substring(0, publicSourceDir.lastIndexOf("."))))
                    .append(".odex").toString();
            if (new File(odexPath).exists()) {
                exists = true;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return exists;
    }

    /**
     * isAuthentic-free backup location of the utils XML; setLOGIntent attaches this file after
     * BackupHelper.backupPrefs runs.
     */
    static File getSavedPrefFile() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()
                .getAbsolutePath())).append("/WhatsApp/PLUS/saved_pref").toString());
        return new File(file, "com.NorviLin_utils.xml");
    }

    /**
     * Same lookup as getPackagePrefString but against the fixed package es.donation; isAuthentic
     * reads its id and h values through this.
     */
    static String getDonationPrefString(Context context, String key) {
        String value = "";
        try {
            value = context.createPackageContext("es.donation", 0).getSharedPreferences("PREFL", Context.MODE_PRIVATE).getString(key, "n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Not data shared", e.toString());
        }
        return value;
    }

    /**
     * Deletes the key named by string getCStringID() from com.NorviLin_preferences, so
     * getAppPrefBoolean reads false for it afterwards. initialized is raised before the commit and
     * lowered after it, so it is true only during this call.
     */
    private static void removeAppPref(Context context) {
        initialized = true;
        SharedPreferences.Editor editor = context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE).edit();
        editor.remove(context.getString(getCStringID()));
        editor.commit();
        initialized = false;
    }

    /**
     * Runs PrefsAsyncTask with the arguments {false, true}; from API 11 it goes to the thread pool
     * so it does not wait behind other AsyncTasks.
     */
    static void startPrefsTask(Utils utils) {
        PrefsAsyncTask task = new PrefsAsyncTask(utils);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false, true});
        } else {
            task.execute(new Boolean[]{Boolean.valueOf(false), Boolean.valueOf(true)});
        }
    }

    /**
     * Fixed ids like this one are literals, not R fields, so each must be kept in step by hand if
     * the resources are renumbered.
     */
    public static int getAboutLightIconDrawableID() {
        return 2130839758;
    }

    public static int getAccountLightIconDrawableID() {
        return 2130839759;
    }

    public static int getActionAttachDrawableID() {
        return 2130838782;
    }

    public static int getActionBarLogo2DrawableID() {
        return 2130839150;
    }

    /**
     * Same id as getAppIconValue, so the action bar logo follows the launcher icon chosen in
     * appicons_list.
     */
    public static int getActionBarLogoDrawableID(Context context) {
        return getAppIconValue(context);
    }

    /**
     * appicons_list holds an index as text; the typed array gb_iconss maps it to a resource, so
     * "3" picks the fourth entry. An index with no resource falls back to 2130839687, and
     * non-numeric text throws NumberFormatException.
     */
    public static int getAppIconValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("appicons_list", "0"));
        return context.getResources().obtainTypedArray(R.array.gb_iconss)
                .getResourceId(parseInt, 2130839687);
    }

    public static String getAppList(Context context) {
        isInstalled("com.oasisfeng.greenify", context);
        isInstalled("com.sixamthree.whatswidget.google", context);
        return isInstalled("cc.madkite.freedom", context) ? " freedom" : "";
    }

    public static boolean getAppPrefBoolean(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static int getAppPrefInt(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Name of the second preference file, used by every getAppPref and setAppPref helper; it is
     * separate from com.NorviLin_utils, which this screen edits.
     */
    public static String getAppPrefString() {
        return "com.NorviLin_preferences";
    }

    public static String getAppPrefString(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * One-line key:value summary for diagnostics; it mixes the app file (notify and privacy
     * values), com.NorviLin_utils, and com.NorviLin_gb for the ratio read through getUtilsPrefInt.
     */
    public static String getAppPrefsLog(Context context) {
        return "notify_selection:" + getAppPrefInt(context, "notify_selection") + " status:"
                + getAppPrefBoolean(context, context.getString(getCStringID())) + " privacy_last_seen:"
                + getAppPrefInt(context, "privacy_last_seen") + " privacy_status:"
                + getAppPrefInt(context, "privacy_status") + " privacy_profile_photo:"
                + getAppPrefInt(context, "privacy_profile_photo") + " image_original_size_check:"
                + getUtilsPrefBoolean(context, "image_original_size_check") + " image_size_ratio_picker:"
                + getUtilsPrefInt(context, "image_size_ratio_picker") + " chats_show_contact_status_check_mode:"
                + getUtilsPrefString(context, "chats_show_contact_status_check_mode");
    }

    /**
     * Indexes the typed array at that id with notifybar_colors_list; an index with no resource
     * falls back to 2130839002. setNotifybar returns this value.
     */
    public static int getArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("notifybar_colors_list", "0"));
        return context.getResources().obtainTypedArray(R.dimen.abc_control_corner_material)
                .getResourceId(parseInt, 2130839002);
    }

    public static int getAttachAudioDrawableID() {
        return 2130839833;
    }

    public static int getAttachContactDrawableID() {
        return 2130839762;
    }

    public static int getAttachFileDrawableID() {
        return 2130839763;
    }

    public static int getAttachGalleryDrawableID() {
        return 2130839764;
    }

    public static int getAttachLightBGDrawableID() {
        return 2130837577;
    }

    public static int getAttachLocationDrawableID() {
        return 2130839765;
    }

    public static int getAttachPhotoDrawableID() {
        return 2130839761;
    }

    public static int getAttachRecordingDrawableID() {
        return 2130839767;
    }

    public static int getAttachVideoDrawableID() {
        return 2130839768;
    }

    public static int getAttachmentPicker2LayoutID() {
        return 2130903230;
    }

    public static int getAttachmentPickerLayoutID() {
        return R.array.gb_iconss;
    }

    public static int getAudioIconDrawableID() {
        return 2130837989;
    }

    public static int getBackID() {
        return R.layout.media_gallery;
    }

    public static int getBlackColorID() {
        return R.id.accept_payment_container;
    }

    public static int getBlueDarkColorID() {
        return R.id.add_new_account;
    }

    /**
     * bubble_style_list holds "0" to "9". The chain of ifs works because every mapped value is far
     * above 9, so once replaced no later test matches: "3" becomes 2130839599 and stays. Values
     * outside 0 to 9 return unchanged, and non-numeric text throws NumberFormatException. Every
     * other method named like *BubbleArrayValue follows this pattern with its own table.
     */
    public static int getBodyBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("bubble_style_list", "0"));
        if (parseInt == 0) {
            parseInt = 2130837674;
        }
        if (parseInt == 1) {
            parseInt = 2130839595;
        }
        if (parseInt == 2) {
            parseInt = 2130839597;
        }
        if (parseInt == 3) {
            parseInt = 2130839599;
        }
        if (parseInt == 4) {
            parseInt = 2130839601;
        }
        if (parseInt == 5) {
            parseInt = 2130839603;
        }
        if (parseInt == 6) {
            parseInt = 2130839605;
        }
        if (parseInt == 7) {
            parseInt = 2130839607;
        }
        if (parseInt == 8) {
            parseInt = 2130839609;
        }
        // Index 9 is mapped in the return expression instead of a tenth if; the result is the same
        // as the if form.
        return parseInt == 9 ? 2130839864 : parseInt;
    }

    /**
     * Same index table pattern as getBodyBubbleArrayValue; index 0 gives 2130837669 and 9 gives
     * 2130839859.
     */
    public static int getBodyFocusBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("bubble_style_list", "0"));
        if (parseInt == 0) {
            parseInt = 2130837669;
        }
        if (parseInt == 1) {
            parseInt = 2130839596;
        }
        if (parseInt == 2) {
            parseInt = 2130839598;
        }
        if (parseInt == 3) {
            parseInt = 2130839600;
        }
        if (parseInt == 4) {
            parseInt = 2130839602;
        }
        if (parseInt == 5) {
            parseInt = 2130839604;
        }
        if (parseInt == 6) {
            parseInt = 2130839606;
        }
        if (parseInt == 7) {
            parseInt = 2130839608;
        }
        if (parseInt == 8) {
            parseInt = 2130839610;
        }
        return parseInt == 9 ? 2130839859 : parseInt;
    }

    /**
     * Same file and default as getUtilsPrefBoolean: com.NorviLin_utils, with false for a missing
     * key.
     */
    public static boolean getBoolValuefromKey(Context context, String key) {
        return context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Same index table pattern; index 0 gives 2130837666 and 9 gives 2130839856.
     */
    public static int getBottomBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("bubble_style_list", "0"));
        if (parseInt == 0) {
            parseInt = 2130837666;
        }
        if (parseInt == 1) {
            parseInt = 2130839611;
        }
        if (parseInt == 2) {
            parseInt = 2130839613;
        }
        if (parseInt == 3) {
            parseInt = 2130839615;
        }
        if (parseInt == 4) {
            parseInt = 2130839617;
        }
        if (parseInt == 5) {
            parseInt = 2130839619;
        }
        if (parseInt == 6) {
            parseInt = 2130839621;
        }
        if (parseInt == 7) {
            parseInt = 2130839623;
        }
        if (parseInt == 8) {
            parseInt = 2130839625;
        }
        return parseInt == 9 ? 2130839856 : parseInt;
    }

    /**
     * Same index table pattern; index 0 gives 2130837668 and 9 gives 2130839858.
     */
    public static int getBottomFocusBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("bubble_style_list", "0"));
        if (parseInt == 0) {
            parseInt = 2130837668;
        }
        if (parseInt == 1) {
            parseInt = 2130839612;
        }
        if (parseInt == 2) {
            parseInt = 2130839614;
        }
        if (parseInt == 3) {
            parseInt = 2130839616;
        }
        if (parseInt == 4) {
            parseInt = 2130839618;
        }
        if (parseInt == 5) {
            parseInt = 2130839620;
        }
        if (parseInt == 6) {
            parseInt = 2130839622;
        }
        if (parseInt == 7) {
            parseInt = 2130839624;
        }
        if (parseInt == 8) {
            parseInt = 2130839626;
        }
        return parseInt == 9 ? 2130839858 : parseInt;
    }

    /**
     * The text of this string, not the id itself, is the boolean key in com.NorviLin_preferences
     * read and written by toggleActionBarLogo, setCheck, setHideStatus2, removeAppPref, getCheck2
     * and isCStringPrefEnabled.
     */
    public static int getCStringID() {
        return 2131625287;
    }

    public static int getCameraWhiteDrawableID() {
        return 2130839844;
    }

    public static int getCancelDrawableID() {
        return 2130838910;
    }

    public static int getChatLightIconDrawableID() {
        return 2130839771;
    }

    public static int getChatsContactStatusID() {
        return 2131493661;
    }

    public static int getChatsImageUnreadWhiteDrawableID() {
        return 2130839835;
    }

    public static int getChatsImageWhiteDrawableID() {
        return 2130839834;
    }

    public static int getChatsMicPlayedWhiteDrawableID() {
        return 2130839836;
    }

    public static int getChatsVideoUnreadWhiteDrawableID() {
        return 2130839838;
    }

    public static int getChatsVideoWhiteDrawableID() {
        return 2130839837;
    }

    /**
     * Both candidate drawables are loaded; the alternate logo is returned when the getCStringID
     * boolean is true, the launcher-icon logo otherwise.
     */
    public static Drawable getCheck(Context context) {
        Drawable drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
        return Boolean.valueOf(getAppPrefBoolean(context, context.getString(2131625287))).booleanValue()
                ? context.getResources().getDrawable(getActionBarLogo2DrawableID()) : drawable;
    }

    /**
     * When name contains neither number tested by containsSecretCode, the boolean is removed
     * through removeAppPref and the launcher-icon logo returned, so a later getCheck also shows
     * that logo. When it contains one, the stored boolean decides as in getCheck.
     */
    public static Drawable getCheck2(Context context, String name) {
        Drawable drawable;
        if (containsSecretCode(name)) {
            drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            if (Boolean.valueOf(getAppPrefBoolean(context, context.getString(getCStringID())))) {
                drawable = context.getResources().getDrawable(getActionBarLogo2DrawableID());
            }
        } else {
            drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            removeAppPref(context);
        }
        return drawable;
    }

    public static int getClearDrawableID() {
        return 2130837788;
    }

    public static int getComposeIconDrawableID() {
        return 2130838789;
    }

    /**
     * Quality defaults to 50. With image_original_size_check on and a ratio of at least 5: 100
     * gives 96, above 80 gives ratio + 1 (90 gives 91), anything else ratio + 20 (50 gives 70).
     * Ratios under 5 keep 50; the ratio comes from com.NorviLin_gb through getUtilsPrefInt.
     */
    public static int getCompressValue(Context context) {
        int compress = 50;
        if (getBoolValuefromKey(context, "image_original_size_check")) {
            int utilsPrefInt = getUtilsPrefInt(context, "image_size_ratio_picker");
            if (utilsPrefInt >= 5) {
                compress = utilsPrefInt == 100 ? 96 : utilsPrefInt > 80 ? utilsPrefInt + 1 : utilsPrefInt + 20;
            }
        }
        return compress;
    }

    public static int getContactPickerLayoutID() {
        return R.layout.india_upi_qr_code_scanner;
    }

    public static int getContactsLightIconDrawableID() {
        return 2130839772;
    }

    public static int getConversationLayoutID() {
        return R.layout.location_picker_row;
    }

    public static int getConversationsDividerID() {
        return 2131428127;
    }

    public static int getConversationsTextRowLEFT2LayoutID() {
        return 2130903239;
    }

    public static int getConversationsTextRowLEFT2oLayoutID() {
        return 2130903240;
    }

    public static int getConversationsTextRowLEFT3LayoutID() {
        return 2130903241;
    }

    public static int getConversationsTextRowLEFT3oLayoutID() {
        return 2130903242;
    }

    public static int getConversationsTextRowRIGHT2LayoutID() {
        return 2130903243;
    }

    public static int getConversationsTextRowRIGHT2oLayoutID() {
        return 2130903244;
    }

    public static int getDarkHoloColorID() {
        return R.id.alertTitle;
    }

    /**
     * Same index table pattern as getBodyBubbleArrayValue, with consecutive ids from 2130839164
     * for index 1.
     */
    public static int getDateBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE)
                .getString("bubble_style_list", "0"));
        if (parseInt == 0) {
            parseInt = 2130837824;
        }
        if (parseInt == 1) {
            parseInt = 2130839164;
        }
        if (parseInt == 2) {
            parseInt = 2130839165;
        }
        if (parseInt == 3) {
            parseInt = 2130839166;
        }
        if (parseInt == 4) {
            parseInt = 2130839167;
        }
        if (parseInt == 5) {
            parseInt = 2130839168;
        }
        if (parseInt == 6) {
            parseInt = 2130839169;
        }
        if (parseInt == 7) {
            parseInt = 2130839170;
        }
        if (parseInt == 8) {
            parseInt = 2130839171;
        }
        return parseInt == 9 ? 2130839878 : parseInt;
    }

    public static int getDebugDrawableID() {
        return 2130838960;
    }

    public static int getDownloadDrawableID() {
        return 2130838913;
    }

    public static int getEmojiDeleteRecentStringID() {
        return 2131625928;
    }

    public static int getEmojiDownWhiteDrawableID() {
        return 2130839839;
    }

    public static int getEmojiKbdWhiteWhiteDrawableID() {
        return 2130839840;
    }

    public static int getEmojiNormalDrawableID() {
        return 2130839774;
    }

    public static int getEmojiPickerID() {
        return R.layout.my_statuses;
    }

    public static int getEmojiPlusBtnID() {
        return R.string.gallery_media_not_exist_shared_storage;
    }

    public static int getEmojiPlusGreenDrawable() {
        return 2130839842;
    }

    public static int getEmojiPlusListID() {
        return 2131428196;
    }

    public static int getEmojiPlusMarkerID() {
        return R.string.gallery_notready_warning;
    }

    public static int getEmojiPlusTabID() {
        return R.string.gallery_media_not_exist;
    }

    public static int getEmojiPressedDrawableID() {
        return 2130839775;
    }

    public static int getEmojiSelectorDrawableID() {
        return 2130839773;
    }


    /**
     * A dot at position 0 (".nomedia") or at the end ("file.") gives ""; "a.tar.gz" gives "gz",
     * the text after the last dot.
     */
    public static String getFileExtension(String string) {
        String ext = "";
        int i = string.lastIndexOf('.');
        if (i > 0 && i < string.length() - 1) {
            ext = string.substring(i + 1);
        }
        return ext;
    }

    public static int getFileSizeID() {
        return 2131625374;
    }

    public static int getGeneralStatusID() {
        return R.string.fingerprint_dialog_cancel;
    }

    public static int getGroupContactStatusID() {
        return 2131428170;
    }

    public static int getHeaderLLID() {
        return R.layout.web_image_picker;
    }

    public static int getHeaderRLID() {
        return R.layout.conversations_row;
    }

    public static int getHelpLightIconDrawableID() {
        return 2130839776;
    }

    /**
     * notify_selection in the app file chooses whom to hide: 1 only jids containing "-", 2 jids
     * found in the mute_info string, 3 only jids without "-", 4 everyone; 0 and any other value
     * hide nobody. Case 2 is a plain substring test on mute_info.
     */
    public static boolean getHideNotifyStat(Context context, String jid) {
        switch (getAppPrefInt(context,"notify_selection")) {
            case 0:
            default:
                return false;
            case 1:
                return jid.contains("-");
            case 2:
                return getAppPrefString(context,"mute_info").contains(jid);
            case 3:
                return !jid.contains("-");
            case 4:
                return true;
        }
    }

    public static int getHideNotifyTitle(Context context) {
        context.getSharedPreferences(getAppPrefString(),0)
                .getBoolean("hide_notify", false);
        return 2131625842;
    }

    public static int getHideReadTickStringID() {
        return 2131625993;
    }

    public static int getHideSecondTickStringID() {
        return 2131625995;
    }

    public static int getHideStatusStringID() {
        return 2131625597;
    }

    public static int getHideTypingContactStringID() {
        return 2131626051;
    }

    public static int getHideTypingGroupsStringID() {
        return 2131626049;
    }

    public static int getHideWritingStatusStringID() {
        return 2131625599;
    }

    public static int getHomeID() {
        return android.R.id.home;
    }

    /**
     * Removes the getCStringID boolean first, then shows a non-cancelable dialog titled with
     * string 2131624558 and the code; its one button goes to DialogClickListener with finish. The
     * result is always false.
     */
    public static boolean getIValue(Context context, boolean finish, int code) {
        removeAppPref(context);
        // Message chosen by code: 0, 2 and 3 each have their own string, and any other value
        // keeps the default.
        String message = context.getString(2131625783);
        if (code == 0)
            message = context.getString(2131625952);
        if (code == 2)
            message = context.getString(2131625953);
        if (code == 3)
            message = context.getString(2131625998);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(2131624558) + " " + code);
        builder.setMessage(message);
        builder.setIcon(2130838839);
        builder.setCancelable(false);
        builder.setPositiveButton(2131624636, new DialogClickListener(finish, context));
        builder.show();
        return false;
    }

    public static int getIcMutedWhiteDrawableID() {
        return 2130839146;
    }

    public static int getImagePickerDrawableID() {
        return 2130839764;
    }

    public static int getImagePickerID() {
        return 2131428190;
    }

    public static int getImagePreviewsBID() {
        return 2131428200;
    }

    public static int getImagePreviewsBckboxID() {
        return 2131428197;
    }

    public static int getImagePreviewsBtvID() {
        return 2131428199;
    }

    public static int getImageWhiteDrawableID() {
        return 2130839794;
    }

    /**
     * Same table as getInOverlayBubbleArrayValue and getInTopShadeBubbleArrayValue: the three
     * return identical values for every index.
     */
    public static int getInBotShadeBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837676;
        if (i == 1)
            i = 2130839558;
        if (i == 2)
            i = 2130839563;
        if (i == 3)
            i = 2130839568;
        if (i == 4)
            i = 2130839573;
        if (i == 5)
            i = 2130839578;
        if (i == 6)
            i = 2130839583;
        if (i == 7)
            i = 2130839588;
        if (i == 8)
            i = 2130839593;
        if (i == 9)
            i = 2130839866;
        return  i;
    }

    /**
     * Same index table pattern; index 0 gives 2130837675, and indexes 1 to 8 step by 5 from
     * 2130839555.
     */
    public static int getInBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837675;
        if (i == 1)
            i = 2130839555;
        if (i == 2)
            i = 2130839560;
        if (i == 3)
            i = 2130839565;
        if (i == 4)
            i = 2130839570;
        if (i == 5)
            i = 2130839575;
        if (i == 6)
            i = 2130839580;
        if (i == 7)
            i = 2130839585;
        if (i == 8)
            i = 2130839590;
        if (i == 9)
            i = 2130839865;
        return  i;
    }

    public static int getInDither(Context context) {
        return getBoolValuefromKey(context,"image_original_size_check") ? 1 : 0;
    }

    public static int getInFocusBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837667;
        if (i == 1)
            i = 2130839556;
        if (i == 2)
            i = 2130839561;
        if (i == 3)
            i = 2130839566;
        if (i == 4)
            i = 2130839571;
        if (i == 5)
            i = 2130839576;
        if (i == 6)
            i = 2130839581;
        if (i == 7)
            i = 2130839586;
        if (i == 8)
            i = 2130839591;
        if (i == 9)
            i = 2130839857;
        return  i;
    }

    public static int getInMaskBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837673;
        if (i == 1)
            i = 2130839557;
        if (i == 2)
            i = 2130839562;
        if (i == 3)
            i = 2130839567;
        if (i == 4)
            i = 2130839572;
        if (i == 5)
            i = 2130839577;
        if (i == 6)
            i = 2130839582;
        if (i == 7)
            i = 2130839587;
        if (i == 8)
            i = 2130839592;
        if (i == 9)
            i = 2130839863;
        return  i;
    }

    public static int getInOverlayBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837676;
        if (i == 1)
            i = 2130839558;
        if (i == 2)
            i = 2130839563;
        if (i == 3)
            i = 2130839568;
        if (i == 4)
            i = 2130839573;
        if (i == 5)
            i = 2130839578;
        if (i == 6)
            i = 2130839583;
        if (i == 7)
            i = 2130839588;
        if (i == 8)
            i = 2130839593;
        if (i == 9)
            i = 2130839866;
        return  i;
    }

    public static int getInOverlayPressedBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837677;
        if (i == 1)
            i = 2130839559;
        if (i == 2)
            i = 2130839564;
        if (i == 3)
            i = 2130839569;
        if (i == 4)
            i = 2130839574;
        if (i == 5)
            i = 2130839579;
        if (i == 6)
            i = 2130839584;
        if (i == 7)
            i = 2130839589;
        if (i == 8)
            i = 2130839594;
        if (i == 9)
            i = 2130839867;
        return  i;
    }

    public static int getInTopShadeBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0).
                        getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837676;
        if (i == 1)
            i = 2130839558;
        if (i == 2)
            i = 2130839563;
        if (i == 3)
            i = 2130839568;
        if (i == 4)
            i = 2130839573;
        if (i == 5)
            i = 2130839578;
        if (i == 6)
            i = 2130839583;
        if (i == 7)
            i = 2130839588;
        if (i == 8)
            i = 2130839593;
        if (i == 9)
            i = 2130839866;
        return  i;
    }

    public static int getInputMicWhiteDrawableID() {
        return 2130839849;
    }

    /**
     * For a "_check" key, returns the colour stored under the matching "_picker" key when the
     * check is on, else defaultColor. Other keys read an int directly, with defaultColor as default.
     */
    public static int getIntColor(Context context, int defaultColor, String key) {
        // A key like x_color_check that is on returns the int under x_color_picker, whose
        // missing-value default is -1 (opaque white); when it is off, defaultColor is returned
        // untouched.
        if (key.contains("_check")) {
            if (getBoolValuefromKey(context,key))
                defaultColor = getIntColorfromKey(context,key.replace("_check","_picker"));
            return  defaultColor;
        }
        return context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getInt(key, defaultColor);
    }

    /**
     * Only keys containing "picker" are read, with -1, the int of opaque white, for a missing
     * value; any other key returns 0, fully transparent black, without reading the file.
     */
    public static int getIntColorfromKey(Context context, String key) {
        if (key.contains("picker"))
            return context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getInt(key, -1);
        return 0;
    }

    public static int getLargee00eDrawableID() {
        return 2130839795;
    }

    public static int getLargee421DrawableID() {
        return 2130839796;
    }

    public static int getLeftContactPhotoID() {
        return 2131428130;
    }

    public static int getLightAvatarDrawableID() {
        return 2130839769;
    }

    public static int getLightAvatarGroupDrawableID() {
        return 2130839770;
    }

    /**
     * Picker keys become "#rrggbb" by dropping the first two hex digits: 0xFF33B5E5 gives
     * "ff33b5e5" and then "#33b5e5", and a missing key's -1 gives "#ffffff". Integer.toHexString
     * omits leading zeros, so the cut lines up with the alpha byte only for alpha 0x10 and higher.
     * Other keys hold strings, with "#FFFFFF" as default.
     */
    public static String getListValuefromKey(Context context, String key) {
        String color;
        if (key.contains("picker")) {
            color = "#" + Integer.toHexString(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getInt(key, -1)).substring(2);
        } else {
            color = context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString(key, "#FFFFFF");
            // A bare "#" counts as unset: online_color becomes white, and typing_color borrows
            // online_color when status_color_MOD is on and that value is not also "#", else white.
            // Any other key returns "#" as it is.
            if (color.equals("#")) {
                if (key.equals("online_color"))
                    color = "#FFFFFF";
                if (key.equals("typing_color"))
                {
                    if ((context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getBoolean("status_color_MOD", false)) && (!(context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("online_color", "#FFFFFF").equals("#"))))
                        color = context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("online_color", "#FFFFFF");
                    else
                        color = "#FFFFFF";
                }
            }
        }
        return color;
    }

    public static boolean getMain(Context context) {
        return context.getSharedPreferences(getAppPrefString(),0).getBoolean("is_main", false);
    }

    /**
     * Builds a text block: newline, file name and size in parentheses, then details by type.
     * Images get "[640x480]"-style dimensions from a bounds-only decode; audio and video get
     * "[m:ss]" from MediaPlayer, plus artist and title for mp3 and width x height for mp4 or avi
     * above API 13. Other extensions get only name and size, and a null file gives "".
     */
    @SuppressLint({"NewApi"})
    public static String getMediaFileDetails(File file) {
        String details = "";
        if (file != null) {
            String filePath = file.getAbsolutePath();
            String fileName = file.getName();
            long size = file.length();
            String[] units = new String[7];
            units[0] = "";
            units[1] = "KB";
            units[2] = "Mb";
            units[3] = "Gb";
            units[4] = "Tb";
            units[5] = "Pb";
            units[6] = "E";
            String sizeText;
            // pick the largest unit the file size exceeds
            int i = 6;
            // Tries units from E down to KB and keeps the first the size exceeds: 3,500,000 bytes
            // is above 1024^2 but not 1024^3, so "3.34Mb". Sizes of 1024 bytes or less print as a
            // bare number with no unit.
            while (true) {
                if (i <= 0) {
                    sizeText = Long.toString(size);
                    break;
                }
                double unitSize = Math.pow(1024.0D, i);
                if (size > unitSize) {
                    sizeText = String.format("%3.2f%s", Double.valueOf(size / unitSize), units[i]);
                    break;
                }
                i--;
            }
            // Without a dot lastIndexOf gives -1, so the whole name is taken as the extension.
            String extension = fileName.substring(1 + fileName.lastIndexOf("."), fileName.length());
            details = "\n" + fileName + " (" + sizeText + ")";
            // These are substring tests on the extension, so "mp" covers mp3, mp4 and mpeg, and
            // "3g" covers 3gp and 3gpp.
            if ((!extension.contains("jpg")) && (!extension.contains("png")) && (!extension.contains("jpeg"))
                    && (!extension.contains("bmp")) && (!extension.contains("gif")) && (!extension.contains("tiff"))) {
                if ((!extension.contains("mp")) && (!extension.contains("m4a")) && (!extension.contains("avi")) && (!extension.contains("aac"))
                        && (!extension.contains("3g")) && (!extension.contains("amr")))
                    return details;
                MediaPlayer mediaPlayer = new MediaPlayer();
                try
                {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    int k = mediaPlayer.getDuration();
                    // The duration in ms is formatted as a date with pattern m:ss, so 125000 ms
                    // shows "2:05"; hours are not in the pattern, so durations of an hour or more
                    // wrap round.
                    DateFormat dateFormat = new SimpleDateFormat("m:ss");
                    details = details + "[" + dateFormat.format(Integer.valueOf(k)) + "]";
                    if (extension.contains("mp3"))
                    {
                        String tt = "";
                        HashMap map = Mp3Metadata.getTags(filePath);
                        // Artist and title are appended unless both contain "Unknown"; the artist
                        // line is upper-cased.
                        if ((((String)map.get("Artist")).contains("Unknown")) && (((String)map.get("Title")).contains("Unknown")))
                            tt = "";
                        else
                            tt = tt + "\n\n" + ((String)map.get("Artist")).toUpperCase() + "\n" + (String)map.get("Title") + "\n";
                        details = details + tt;
                    }
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) && ((extension.contains("mp4")) || (extension.contains("avi"))))
                        try
                        {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(filePath);
                            String videoHeight = mediaMetadataRetriever.extractMetadata(19);
                            String videoWidth = mediaMetadataRetriever.extractMetadata(18);
                            details = details + " " + videoWidth + "x" + videoHeight;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    return details;
                }
                finally
                {
                    // The player is released on every way out of the try, including the early
                    // return inside the catch.
                    mediaPlayer.release();
                }
                return details;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; if
                // the file cannot be decoded both stay -1, giving "[-1x-1]".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int j = options.outHeight;
                int k = options.outWidth;
                return details + "[" + Integer.toString(k) + "x" + Integer.toString(j) + "]";
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                return details;
            }
        }
        return details;
    }

    public static int getMediaInfoTVID() {
        return 2131428158;
    }

    public static int getMenuRotateRightDrawableID() {
        return 2130838861;
    }

    public static int getMessageEmptyDrawableID() {
        return 2130839712;
    }

    public static int getMessageServerDrawableID() {
        return 2130839710;
    }

    public static int getMessageTargetDrawableID() {
        return 2130839711;
    }

    public static int getMessageUnsentDrawableID() {
        return 2130839713;
    }

    public static int getMicNewWhiteDrawableID() {
        return 2130839885;
    }

    public static int getMicPlayedWhiteDrawableID() {
        return 2130839886;
    }

    public static int getMicWhiteDrawableID() {
        return 2130839884;
    }

    public static int getMsgGotReadDrawableID() {
        return 2130838962;
    }

    public static int getMsgGotReadWhiteDrawableID() {
        return 2130839883;
    }

    public static int getMsgGotReceiptFromServerOnMediaDrawableID() {
        return 2130838965;
    }

    public static int getMsgGotReceiptFromTargetOnMediaDrawableID() {
        return 2130838967;
    }

    public static int getMsgStatusClientRDrawableID() {
        return 2130838980;
    }

    public static int getMsgStatusReadDrawableID() {
        return 2130838982;
    }

    public static int getMsgStatusReadWhiteDrawableID() {
        return 2130839887;
    }

    public static int getMsgStatusServerRDrawableID() {
        return 2130838984;
    }

    public static int getMsgStatusUnreadDrawableID() {
        return 2130838985;
    }

    public static int getMsgStatusUnreadWhiteDrawableID() {
        return 2130839888;
    }

    public static int getMusicPickerNotFoundString() {
        return 2131625527;
    }

    public static int getMyDialogThemeStyleID() {
        return com.gb.atnfas.R.string.title_activity_list_message_scheduled;
    }

    public static int getMyHoloDialogThemeStyleID() {
        return com.gb.atnfas.R.string.title_activity_sticker_pack_details_multiple_pack;
    }

    public static int getMyThemeLightStyleID() {
        return com.gb.atnfas.R.string.title_activity_schedule;
    }

    public static int getMyThemeNOHoloStyleID() {
        return com.gb.atnfas.R.string.title_activity_sticker_pack_info;
    }

    public static int getMyThemeStyleID() {
        return com.gb.atnfas.R.string.str_ads;
    }

    public static void getNavMode(ActionBar actionBar) {
        if (actionBar != null)
            actionBar.getNavigationMode();
    }

    public static int getNewMessagesIndicatorWhiteDrawableID() {
        return 2130839288;
    }

    public static int getNotificationsLightIconDrawableID() {
        return 2130839799;
    }


    public static int getONLINEStringID() {
        return 2131624176;
    }

    /**
     * Returns the gradient mode stored as text under chats_gd_bg_even_mode; paintGradient treats 1
     * as top-to-bottom and 2 as left-to-right, and the three sibling getters read the other modes
     * the same way.
     */
    public static int getOriArrayEvenValue(Context context) {
        return Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("chats_gd_bg_even_mode", "0"));
    }

    public static int getOriArrayEvenValueCon(Context context) {
        return Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("contacts_gd_bg_even_mode", "0"));
    }

    public static int getOriArrayOddValue(Context context) {
        return Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("chats_gd_bg_odd_mode", "0"));
    }

    public static int getOriArrayOddValueCon(Context context) {
        return Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("contacts_gd_bg_odd_mode", "0"));
    }

    public static int getOutBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0).
                        getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837662;
        if (i == 1)
            i = 2130839643;
        if (i == 2)
            i = 2130839648;
        if (i == 3)
            i = 2130839653;
        if (i == 4)
            i = 2130839658;
        if (i == 5)
            i = 2130839663;
        if (i == 6)
            i = 2130839668;
        if (i == 7)
            i = 2130839673;
        if (i == 8)
            i = 2130839678;
        if (i == 9)
            i = 2130839852;
        return  i;
    }

    public static int getOutFocusBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0).
                        getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837679;
        if (i == 1)
            i = 2130839644;
        if (i == 2)
            i = 2130839649;
        if (i == 3)
            i = 2130839654;
        if (i == 4)
            i = 2130839659;
        if (i == 5)
            i = 2130839664;
        if (i == 6)
            i = 2130839669;
        if (i == 7)
            i = 2130839674;
        if (i == 8)
            i = 2130839679;
        if (i == 9)
            i = 2130839869;
        return  i;
    }

    public static int getOutMaskBubbleArrayValue(Context context) {
        int i = Integer.parseInt(
                context.getSharedPreferences("com.NorviLin_utils",0).
                        getString("bubble_style_list",
                                "0"));
        if (i == 0)
            i = 2130837682;
        if (i == 1)
            i = 2130839645;
        if (i == 2)
            i = 2130839650;
        if (i == 3)
            i = 2130839655;
        if (i == 4)
            i = 2130839660;
        if (i == 5)
            i = 2130839665;
        if (i == 6)
            i = 2130839670;
        if (i == 7)
            i = 2130839675;
        if (i == 8)
            i = 2130839680;
        if (i == 9)
            i = 2130839872;
        return  i;
    }


	
	/**
	 * Id of the preference XML that onCreate inflates and that setUtilsDefaultPrefs and
	 * setMyDefaultPrefs read defaults from.
	 */
	public static int getUtilsXML(){
		return 2131034129;}

	/**
	 * 1 when value contains the getONLINEStringID text, 2 when it contains the getWRITINGStringID
	 * text, else 0; the online test runs second, so text containing both gives 1.
	 */
	public static int getStatusColor(Context c, String value){
		int color=0;
		if (value.contains(c.getString(getWRITINGStringID()))) color = 2;
		if (value.contains(c.getString(2131624176))) color = 1;
		return color;
	}

	/**
	 * Only typing text is recoloured, and only with typing_color_check on; here
	 * typing_color_picker is read as a "#rrggbb" string and parsed with Color.parseColor.
	 */
	public static void getStatusColorx(Context c, String value, TextView get){
		if (value.contains(c.getString(getWRITINGStringID())))
			if (c.getSharedPreferences("com.NorviLin_utils",0).getBoolean("typing_color_check", false)){
				get.setTextColor(Color.parseColor(c.getSharedPreferences("com.NorviLin_utils",0).getString("typing_color_picker", "#FFFFFF")));
			}
	}

	// Maps the chosen bubble style to its drawable resource
	public static int getTopBubbleArrayValue(Context c){
		final SharedPreferences prefs = c.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
		int bub = Integer.parseInt(prefs.getString("bubble_style_list", "0"));
		if (bub==0)	bub=2130837678;
		if (bub==1)	bub=2130839627;
		if (bub==2)	bub=2130839629;
		if (bub==3)	bub=2130839631;
		if (bub==4)	bub=2130839633;
		if (bub==5)	bub=2130839635;
		if (bub==6)	bub=2130839637;
		if (bub==7)	bub=2130839639;
		if (bub==8)	bub=2130839641;
		if (bub==9)	bub=2130839868;
		return bub;
	}
	public static int getTopFocusBubbleArrayValue(Context c){
		final SharedPreferences prefs = c.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
		int bub = Integer.parseInt(prefs.getString("bubble_style_list", "0"));
		if (bub==0)	bub=2130837670;
		if (bub==1)	bub=2130839628;
		if (bub==2)	bub=2130839630;
		if (bub==3)	bub=2130839632;
		if (bub==4)	bub=2130839634;
		if (bub==5)	bub=2130839636;
		if (bub==6)	bub=2130839638;
		if (bub==7)	bub=2130839640;
		if (bub==8)	bub=2130839642;
		if (bub==9)	bub=2130839860;
		return bub;
	}	
	public static int getOutOverlayBubbleArrayValue(Context c){
		final SharedPreferences prefs = c.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
		int bub = Integer.parseInt(prefs.getString("bubble_style_list", "0"));
		if (bub==0)	bub=2130837684;
		if (bub==1)	bub=2130839646;
		if (bub==2)	bub=2130839651;
		if (bub==3)	bub=2130839656;
		if (bub==4)	bub=2130839661;
		if (bub==5)	bub=2130839666;
		if (bub==6)	bub=2130839671;
		if (bub==7)	bub=2130839676;
		if (bub==8)	bub=2130839681;
		if (bub==9)	bub=2130839874;
		return bub;
	}
	public static int getOutOverlayPressedBubbleArrayValue(Context c){
		final SharedPreferences prefs = c.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
		int bub = Integer.parseInt(prefs.getString("bubble_style_list", "0"));
		if (bub==0)	bub=2130837685;
		if (bub==1)	bub=2130839647;
		if (bub==2)	bub=2130839652;
		if (bub==3)	bub=2130839657;
		if (bub==4)	bub=2130839662;
		if (bub==5)	bub=2130839667;
		if (bub==6)	bub=2130839672;
		if (bub==7)	bub=2130839677;
		if (bub==8)	bub=2130839682;
		if (bub==9)	bub=2130839875;
		return bub;
	}

	/**
	 * Mode 1 always shows status, mode 2 only while Wi-Fi is connected, and any other non-zero
	 * mode never; the Wi-Fi query runs only for modes other than 0 and 1.
	 */
	public static boolean getShowStatusBool(Context c) {
		boolean ret=false;
		int time=Integer.parseInt(c.getSharedPreferences("com.NorviLin_utils",0).getString("chats_show_contact_status_check_mode", "0"));
		if (time!=0) { //Off
			if (time==1) { //Always
				ret=true;
			}else { //Wifi
				ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo.isConnected()) {
					if (time==2) ret=true;
				}
			}
		}
		else ret=false;
		return ret;
	}
	public static boolean getReadTicksBool(Context context) {
		boolean hiderts = getAppPrefBoolean(context, getReadTicksStringID());
		return hiderts;
	}
	public static boolean getSecondTickBool(Context context) {
		boolean hidests = getAppPrefBoolean(context, getSecondTickStringID());
		return hidests;
	}
	/**
	 * A jid containing "-" reads the groups flag, any other the contacts flag; both flags live in
	 * com.NorviLin_preferences.
	 */
	public static boolean getTypingBool(Context context, String rjid) {
		boolean hidety= false;
		if (rjid.contains("-")) hidety=getTypingGroupsBool(context);
		else hidety=getTypingContactsBool(context);
		return hidety;
	}
	public static boolean getTypingContactsBool(Context context) {
		boolean hidety = getAppPrefBoolean(context, getTypingContactStringID());
		return hidety;
	}

	public static boolean getTypingGroupsBool(Context context) {
		boolean hidety = getAppPrefBoolean(context, getTypingGroupsStringID());
		return hidety;
	}

	/**
	 * Loads the avatar saved as "me"; loadAvatar always takes the local file for that name and
	 * never the address book.
	 */
	private static Bitmap loadMyAvatar(Context context) {
		Bitmap Im = null;
		try {
			String contact_name = "me";
			Im = loadAvatar(context, contact_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Im;
	}
	/**
	 * The jid comes from contact_name in com.NorviLin_utils; a missing key yields the text "null",
	 * which is then looked up like any name.
	 */
	private static Bitmap loadContactAvatar(Context context) {
		Bitmap Im = null;
		String contact_name = Utils.getUtilsPrefString(context, "contact_name");
		try {
			Im = loadAvatar(context, contact_name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Im;
	}
	/**
	 * Builds a round avatar from either filesDir/Avatars/<name>.j or the address-book photo,
	 * scales it to pic_chat_size_picker pixels, then rounds it with getRoundedBitmap. Returns null
	 * when no photo is found or memory runs out twice.
	 */
	private static Bitmap loadAvatar(Context context, String contact_name) {
		boolean fl = false;

		Bitmap bit = null;
		File m;
		
		File appDir = context.getFilesDir();
		m = new File(appDir.getAbsolutePath() + "/Avatars", contact_name + ".j");

		// Local avatar file
		fl = m.exists();

		boolean loPhoneFl = Utils.getBoolValuefromKey(context, "chat_phone_pic_check");

		try {
			// Local avatar file, unless the phone's contact picture is preferred
			if (fl && !loPhoneFl || contact_name == "me") {
				// "me" is matched by reference, which holds for the literal passed by
				// loadMyAvatar. The local file wins when it exists and chat_phone_pic_check does
				// not prefer the phone photo.
				bit = BitmapFactory.decodeFile(m.getAbsolutePath());
			}
			else bit = null;
			// The address-book photo is used when there is no local file or chat_phone_pic_check
			// is on, except for "me".
			if ((!fl || loPhoneFl) && contact_name != "me") {
				bit = getContactPhoto(context, contact_name);
			}
			// rad comes from com.NorviLin_gb via getUtilsPrefInt, 0 when unset.
			int rad = Utils.getUtilsPrefInt(context, "pic_chat_size_picker");
			if (rad >= 0) {
				if (fl && !loPhoneFl || contact_name == "me"){
					bit = Bitmap.createScaledBitmap(bit, rad, rad, true);
				}
				if ((!fl || loPhoneFl) && contact_name != "me") {
					int photoWidth=bit.getWidth();
					int photoHeight=bit.getHeight();
					// Center crop: the larger ratio makes the photo cover the whole square. A
					// 200x100 photo with rad 100 gives factor max(0.5, 1) = 1 and a 200x100 target
					// rect at left -50, top 0, so 50 px are clipped from each side.
					float scaleFactor = Math.max(rad / (float)photoWidth, rad / (float)photoHeight);

// The resizer only guarantees crop of one of its axis to fit on the target
// We use a temporary canvas to generate a bitmap with both axes correctly cropped
					Bitmap inputPhotoScaledBitmap = bit;
					float postScaleWidth = photoWidth * scaleFactor;
					float postScaleHeight = photoHeight * scaleFactor;
					float left = (rad - postScaleWidth) / 2;
					float top = (rad - postScaleHeight) / 2;
					RectF targetRect = new RectF(left, top, left + postScaleWidth, top + postScaleHeight);
					// RGB_565 has no alpha channel; the transparent corners come later from
					// getRoundedBitmap, which draws into a new ARGB_8888 bitmap.
					Bitmap finalBitmap = Bitmap.createBitmap(rad, rad, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(finalBitmap);
					canvas.drawBitmap(inputPhotoScaledBitmap, null, targetRect, null);
					bit = finalBitmap;
				}
			}
			bit = getRoundedBitmap(context, bit);
		}
		catch (NullPointerException npx) {
			// When no photo was found bit is null and its first use throws, so this path returns
			// null.
			Log.e("getIB ERROR:","" + npx);
			bit=null;
		}
		catch (OutOfMemoryError oom) {
			// On OutOfMemoryError the local file is decoded again without the crop step, scaled
			// and rounded; a second OutOfMemoryError gives null.
			try{
				bit.recycle();
				bit = BitmapFactory.decodeFile(m.getAbsolutePath());
				int rad = Utils.getUtilsPrefInt(context, "pic_chat_size_picker");
				if (rad >= 0 && (fl && !loPhoneFl || contact_name == "me")) bit = Bitmap.createScaledBitmap(bit, rad, rad, true);
				bit = getRoundedBitmap(context, bit);
			}
			catch(OutOfMemoryError oom2){
				oom2.printStackTrace();
				bit=null;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return bit;
	}

	public static int getSlideInLeftAnimID(){
		return R.attr.actionBarItemBackground;
	}
	public static int getSlideInRightAnimID(){
		return R.attr.actionBarPopupTheme;
	}
	public static int getSlideOutLeftAnimID(){
		return R.attr.actionBarSize;
	}
	public static int getSlideOutRightAnimID(){
		return R.attr.actionBarSplitStyle;
	}

	/**
	 * Key names in com.NorviLin_preferences for the tick and typing flags; the matching get*Bool
	 * helpers read them and the set*Bool helpers flip them.
	 */
	public static String getReadTicksStringID(){
		return "chat_hide_read_tick_check";
	}

	public static String getSecondTickStringID(){
		return "chat_hide_second_tick_check";
	}
	public static String getTypingContactStringID(){
		return "chat_hide_typing_contact_check";
	}
	public static String getTypingGroupsStringID(){
		return "chat_hide_typing_groups_check";
	}
	public static int getSelectorBackgroundID(){
		return 2130839101;
	}
	public static int getWhiteSelectorBackgroundID(){
		return 2130839745;
	}
	public static int getWhiteColorID(){
		return R.id.add_button;
	}

	public static int getRowTipTVID(){return R.layout.select_dialog_multichoice_material;}
	public static String getServerStringID(){
		return "@s.whatsapp.net";}
	/**
	 * Main preference file name; onCreate binds this screen to the same name, so entries and
	 * static helpers share it.
	 */
	public static String getUtilsPrefString(){
		return "com.NorviLin_utils";}

	public static boolean getUtilsPrefBoolean(Context context , String key ){
		SharedPreferences prefs = context.getSharedPreferences(getUtilsPrefString(), Context.MODE_PRIVATE);
		return prefs.getBoolean(key,false);
	}
	/**
	 * A missing key returns the four-letter text "null", not a Java null, so callers such as
	 * isMusic and setLanguage always get a string.
	 */
	public static String getUtilsPrefString(Context context , String key){
		SharedPreferences prefs = context.getSharedPreferences(getUtilsPrefString(), Context.MODE_PRIVATE);
		return prefs.getString(key, "null");
	}
	/**
	 * Ints are read from com.NorviLin_gb with 0 for a missing key; setUtilsPrefInt writes to
	 * com.NorviLin_utils.
	 */
	public static int getUtilsPrefInt(Context context , String key){
		SharedPreferences prefs = context.getSharedPreferences("com.NorviLin_gb", Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public static String getStatusCopyString(Context context) {
		String ret=context.getString(2131625856);
		return ret;
	}

	/**
	 * Read-and-clear: a true flag is reset before returning, so only the first caller after
	 * setRefreshMain(ctx, true) sees true.
	 */
	public static boolean getRefreshMain(Context mContext) {
		boolean ret=false;
		ret=getUtilsPrefBoolean(mContext, "refresh");
		if (ret) setUtilsPrefBoolean(mContext, "refresh", false);
		return ret;
	}

	public static int getWidgetModID(){return 2131428184;}
	public static int getWidgetLayoutID(){return 2131428213;}
	public static int getWidgetHeaderID(){return R.layout.conversations_row;}
	public static int getWidgetTitleID(){return R.layout.gallery_picker;}
	public static int getWidgetUtilsID(){return 2131428183;}
	public static int getWidgetCountID(){return R.layout.emoji_picker_header;}
	public static int getWidgetModOffID(){return 2131428211;}
	public static int getWidgetSubtitleID(){return 2131428072;}
	public static int getWidgetSubtitleCountID(){return 2131428214;}
	public static int getWidgetLogoID(){return R.layout.album_thumbnail_outgoing;}
	public static int getTellFriendHeaderID(){return R.layout.location_picker;}
	public static int getPagerID(){return R.layout.india_upi_qr_code_scanner;}
	public static int getSearchID(){return R.layout.wamod_conversation_actionbar;}
	public static int getPaperClipLayoutID(){return R.layout.conversation_row_text_right;}
	public static int getPopuLayoutID() {return 2131427948;}
	public static int getPopuLayoutBackgroundID() {return 2131428128;}
	public static int getPopuLayoutFooterID() {return 2131428129;}

	public static int getTextLeftColorID() {return R.id.add_participant_button;}
	public static int getTextRightColorID() {return R.id.add_or_display_amount;}
	public static int getTextTvID() {return R.layout.location_picker_loading;}

	public static int getPickGalleryTVID() {return 2131428149;}
	public static int getPickVideoTVID() {return 2131428151;}
	public static int getPickCameraTVID() {return 2131428150;}
	public static int getPickRecordingTVID() {return 2131428152;}

	public static int getPickLocationTVID() {return 2131428153;}
	public static int getPickContactTVID() {return 2131428154;}
	public static int getPickMusicTVID() {return 2131428155;}
	public static int getPickFileTypeMusicID(){return 2131428132;}
	public static int getPickFileTypeFileID(){return 2131428156;}
	public static int getPickFileTVID() {return 2131428157;}


	public static int getVersionStringID() {
		return 2131625339;
	}
	/**
	 * Builds a diagnostic line: version string, "-" and the default language, then the APK's byte
	 * length. When the package named by string 2131625355 is installed, it adds that package's
	 * versionName, its shared id, ANDROID_ID, its t, s1 and s2 values and the versionName of
	 * com.android.vending. An exception stops the appending and returns what was built.
	 */
	public static String getVersionStringID(Context context) {
		String csname = context.getString(2131625339);
		String localel= Locale.getDefault().getLanguage().toString();
		csname+="-"+localel;

		File sourceFile2,sourceFile3;
		Long topfordate=0L;
		try {
			sourceFile2 = new File(getApkPath(context, context.getPackageName()));
			// length() is read before exists(); a missing file reports 0, and the length is
			// appended only when the file exists.
			topfordate = sourceFile2.length();
			if (sourceFile2.exists()) csname += " " + topfordate;
			sourceFile3 = new File(getApkPath(context, context.getResources().getString(2131625355)));
			if (sourceFile3.exists()) {
				csname += " " + context.getPackageManager().getPackageInfo(context.getResources().getString(2131625355), 0).versionName;
				csname += "." + getPackagePrefString(context, "id");
				final String uaid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
				csname += "." + uaid;
				csname += "." + getPackagePrefString(context, "t");
				csname += " " + getPackagePrefString(context, "s1") + " " + getPackagePrefString(context, "s2");
				csname += "." + context.getPackageManager().getPackageInfo("com.android.vending" ,0).versionName;
			}
		}catch(Exception e) {e.printStackTrace();}
		return csname;
	}

	/**
	 * Same style of diagnostic line as getAppPrefsLog, drawn mainly from com.NorviLin_utils;
	 * image_size_ratio_picker comes from com.NorviLin_gb.
	 */
	public static String getPrefsLog(Context mContext) {
		return new StringBuilder()
		.append("language_preference:").append(Utils.getUtilsPrefString(mContext, "language_preference"))
		.append(" image_original_size_check:").append(Utils.getUtilsPrefBoolean(mContext, "image_original_size_check"))
		.append(" image_size_ratio_picker:").append(Utils.getUtilsPrefInt((mContext), "image_size_ratio_picker"))
		.append(" chats_hide_status_menu_check:").append(Utils.getUtilsPrefBoolean(mContext, "chats_hide_status_menu_check"))
		.append(" disable_launcher_icon_check:").append(Utils.getUtilsPrefBoolean(mContext, "disable_launcher_icon_check"))
		.append(" voice_notes_disabled_check:").append(Utils.getUtilsPrefBoolean(mContext, "voice_notes_disabled_check"))
		.append(" status_toast_check:").append(Utils.getUtilsPrefBoolean(mContext, "status_toast_check"))
		.append(" chats_show_contact_status_check_mode:").append(Utils.getUtilsPrefString(mContext, "chats_show_contact_status_check_mode"))
		.append(" chat_phone_pic_check:").append(Utils.getUtilsPrefBoolean(mContext, "chat_phone_pic_check"))
		.append(" notify_selection:").append(Utils.getAppPrefInt(mContext, "notify_selection"))
		.toString();
	}

	/**
	 * Only keys containing "picker" are looked up; any other key returns defValue without reading,
	 * so size keys must follow the _picker naming.
	 */
	public static int getSizePref(Context mcontext, String key, int defValue){
		SharedPreferences prefs = null;
			if (key.contains("picker")) {
				prefs = mcontext.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
				return prefs.getInt(key, defValue);
			}
			else
				return defValue;
	}

	// Opens the saved profile picture of the given contact if it exists, else returns the given stream
	public static FileInputStream getProfilePicPath(Context context, FileInputStream stream, String name) {
		File picFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
				"/WhatsApp/Profile Pictures/" + name + ".jpg");
		try {
			if (picFile.exists()) {
				// A stream opened here replaces the argument and belongs to the caller, who must
				// close it; a missing file returns the argument unchanged.
				stream = new FileInputStream(picFile.getAbsoluteFile());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * A FileOutputStream on an existing file truncates it to zero length at once; a missing file
	 * returns stream as passed.
	 */
	public static FileOutputStream getProfilePicPath(Context context, FileOutputStream stream, String name) {
		File picFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
				"/WhatsApp/Profile Pictures/" + name + ".jpg");
		try {
			if (picFile.exists()) {
				stream = new FileOutputStream(picFile.getAbsoluteFile());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public static int getSendSelectorDrawableID() {
		return 2130839831;
	}

	public static int getPauseDrawableID() {
		return 2130838916;
	}

	public static int getPauseDrawableWhiteID() {
		return 2130839847;
	}

	public static int getPlayNormalWhiteDrawableID() {
		return 2130839891;
	}

	public static int getPlayDrawableID() {
		return 2130838919;
	}

	public static int getPlayDrawableWhiteID() {
		return 2130839848;
	}

	public static int getUploadDrawableID() {
		return 2130838922;
	}

	public static int getRecordIconDrawableID() {
		return 2130837644;
	}

	public static int getThemePopupNoLightStyleID() {
		return com.gb.atnfas.R.string.title_visit_GB;
	}
	public static int getThemeKKTraslucent() {
		return com.gb.atnfas.R.string.translate_toast;
	}
	public static int getThemePrefsStyleID() {
		return 2131689571;
	}

	public static int getThemeKKTraslucentLight() {
		return com.gb.atnfas.R.string.tray_image_content_description;
	}
	public static int getThemeKKTraslucentSB() {
		return com.gb.atnfas.R.string.translate_to_in;
	}

	public static int getThemeKKTraslucentSBLight() {
		return com.gb.atnfas.R.string.translate_to_it;
	}
	/**
	 * Its text is the package name read by getVersionCode, hasOdexFile, getPackagePrefString and
	 * getVersionStringID.
	 */
	public static int getPlusVStringID() {
		return 2131625355;
	}
	public static int getRECORDINGStringID() {
		return 2131624179;
	}
	public static int getWRITINGStringID() {
		return 2131624178;
	}
	public static int getSelectorEmojiPlusDrawable() {
		return 2130839892;
	}
	public static int getTopHoloDarkrawableID() {
		return 2130837533;
	}
	public static int getTopHoloLightrawableID() {
		return 2130837534;
	}
	public static int getProfileLightIconDrawableID() {
		return 2130839830;
	}
	public static int getSendHoloDrawableID() {
		return 2130839778;
	}
	public static int getSendHoloDisabledDrawableID() {
		return 2130839777;
	}
	public static int getTweaksStringID() {
		return 2131625152;
	}
	public static int getTweaksDrawableID() {
		return 2130839755;
	}

	public static int getThemePrefsNoLightStyleID() {
		return com.gb.atnfas.R.string.translate_to_ar;
	}	
	public static int getThemeAppNoLightStyleID() {
		return com.gb.atnfas.R.string.title_validation_error;
	}
	public static int getShowTypingContactStringID() {
		return 2131626052;
	}
	public static int getShowTypingGroupsStringID() {
		return 2131626050;
	}
	public static int getShowWritingStatusStringID() {
		return 2131625600;
	}	
	public static int getShowSecondTickStringID() {
		return 2131625996;
	}
	public static int getShowReadTickStringID() {
		return 2131625994;
	}
	public static int getShowStatusStringID() {
		return 2131625598;
	}
	public static int getSecondTickAdvise() {
		return 2131625999;
	}

	public static int getSearchIconDrawableID() {
		return 2130838807;
	}
	public static int getRefreshIconDrawableID() {
		return 2130838805;
	}
	public static int getRestartStringID() {
		return 2131625972;
	}
	public static int getdebugStringID() {
		return 2131624513;
	}
	public static int getUtilsFileStringID() {
		return 2131625154;
	}

	// 2 = Wifi, 1 = mobile data, 0 = not connected, -1 if the network state is unavailable
	final int getConnectionType() {
		int type = -1;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi is tested first, so with both links up the result is 2.
			if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				return 2;
			}
			if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
				return 1;
			}
		} catch (NullPointerException e) {
			// getNetworkInfo returns null for a network type the device lacks, so the dereference
			// ends here with -1; other exceptions fall through to 0.
			return type;
		} catch (Exception e) {}
		return 0;
	}


	
	/**
	 * Finds the contact for the jid through PhoneLookup and decodes its photo stream; returns null
	 * when no stream opens. With several matching rows the loop keeps the last row's id.
	 */
	private static Bitmap getContactPhoto(final Context context, final String jid) 
	{
		final String[] project = new String[] {	ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data._ID	};
		Uri uri = null;
		InputStream in = null;
		Bitmap imageBitmap = null;
		Cursor cursor = null;
		String contact = null;
		Long _id = null;

		try 
		{
			// A jid without "@" makes substring throw StringIndexOutOfBoundsException, caught
			// below, so the result is null.
			contact = jid.substring(0, jid.lastIndexOf("@"));
			final ContentResolver contentResolver = context.getContentResolver();
			uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact));
			cursor = contentResolver.query(uri, project, null, null, null);
			if ( null != cursor ) 
			{
				while ( cursor.moveToNext() )
				{
					_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
					uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
				}
				cursor.close();
			}
			
			if (uri != null) 
			{
				in = ContactsContract.Contacts.openContactPhotoInputStream( contentResolver, uri );
				
				if (in != null) 
				{
					imageBitmap = BitmapFactory.decodeStream(in);
				}
			}
		} 
		catch ( IllegalArgumentException e ) 
		{
		} 
		catch ( StringIndexOutOfBoundsException sioobe ) 
		{
		}

		return imageBitmap;
	}
	
	/**
	 * setChatTV, setChatTVRTL and phonePicCheck choose avatars and colours by this flag.
	 */
	public static boolean isGroupChat(Context context)
	{
		return context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getBoolean("is_group_chat", false);
	}
	
	/**
	 * True for the language codes iw, fa and ar, all written right to left; callers then skip
	 * slide animations, the custom margin, the home button in onCreate, and the language choice.
	 */
	public static boolean isHebrew()
	{
		return (Locale.getDefault().getLanguage().contains("iw") || Locale.getDefault().getLanguage().contains("fa") || Locale.getDefault().getLanguage().contains("ar"));
	}
	
	public static boolean isInstalled(String uri, Context context) 
	{
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		
		try 
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			installed = false;
		}
		
		return installed;
	}

	public static boolean isMusic(Context context) 
	{
		String mediaExt = Utils.getUtilsPrefString(context, "mediafile_ext");
		return (mediaExt.equalsIgnoreCase(".mp3"));
	}
	
	public static boolean isfirstBubble(Context ctx)
	{
		return (Integer.parseInt(ctx.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).getString("bubble_style_list", "0")) == 0 && !getUtilsPrefBoolean(ctx, "green_bubble_color_check"));
	}
	
	/**
	 * Returns the installed APK path of pkgName, or "" when it is not installed; new File("") does
	 * not exist, so callers' exists() checks fail for missing packages.
	 */
	static String getApkPath(Context context, String pkgName) 
	{
		String apkPath = "";
		
		try 
		{
			apkPath = context.getPackageManager().getApplicationInfo(pkgName, 0).publicSourceDir;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			apkPath = "";
		}
		
		return apkPath;
	}

	/**
	 * Switches the launcher entry by enabling the activity alias whose drawable equals the chosen
	 * icon and disabling the others, all with DONT_KILL_APP so this process keeps running. It
	 * returns early when disable_launcher_icon_check is on or app_icon already holds the chosen
	 * id. Home apps' background processes are then killed so they reload the icon.
	 */
	private static void updateLauncherIcon( Context ctx ) 
	{
		if ( getUtilsPrefBoolean( ctx, "disable_launcher_icon_check" ) )
			return;

		final PackageManager pm = ctx.getPackageManager();
		final ActivityManager am = (ActivityManager) ctx.getSystemService( Context.ACTIVITY_SERVICE);
		// app_icon is read through getUtilsPrefInt from com.NorviLin_gb and written below with
		// setUtilsPrefInt to com.NorviLin_utils.
		final int launcherIconId = getAppIconValue( ctx ), lastIconId = getUtilsPrefInt( ctx, "app_icon" );
		if ( lastIconId == launcherIconId )
			return;

		// The new id is stored before any component changes, so a failure part-way through still
		// records it as applied.
		setUtilsPrefInt( ctx, "app_icon", launcherIconId );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-Plus") , launcherIconId == R.drawable.new_launcher_image ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-01") , launcherIconId == R.drawable.launcher_image1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-02") , launcherIconId == R.drawable.launcher_image2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-03") , launcherIconId == R.drawable.launcher_image3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-04") , launcherIconId == R.drawable.launcher_image4 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-05") , launcherIconId == R.drawable.launcher_image5 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-06") , launcherIconId == R.drawable.launcher_image6 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-07") , launcherIconId == R.drawable.launcher_image7 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-08") , launcherIconId == R.drawable.launcher_image8 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-09") , launcherIconId == R.drawable.launcher_image9 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-10") , launcherIconId == R.drawable.launcher_image10 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-11") , launcherIconId == R.drawable.launcher_image11 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-12") , launcherIconId == R.drawable.launcher_image12 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-13") , launcherIconId == R.drawable.launcher_image13 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-14") , launcherIconId == R.drawable.launcher_image14 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		final Intent chooser = new Intent(Intent.ACTION_MAIN);
		chooser.addCategory(Intent.CATEGORY_HOME);
		chooser.addCategory(Intent.CATEGORY_DEFAULT);

		// Restart the home launchers so the new icon shows up
		final List<ResolveInfo> resolved = pm.queryIntentActivities(chooser, 0);
		// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only affects
		// processes not in the foreground.
		for (ResolveInfo ri : resolved)
			if (ri.activityInfo != null)
				am.killBackgroundProcesses(ri.activityInfo.packageName);
	}

	/**
	 * Logs each extra as "key value (class)" at error level; every extra must be non-null, since
	 * toString() and getClass() are called on it.
	 */
	public static void listIntentInfo( final Intent intent )
	{
		final Bundle bundle = intent.getExtras();

		if ( bundle != null )
		{
			for ( String key : bundle.keySet() )
			{
				final Object value = bundle.get( key );

				final String logValue = String.format( "%s %s (%s)", key, value.toString(), value.getClass().getName() );

				Log.e( "WhatsApp+ Intent info", logValue );
			}
		}
	}
	
	/**
	 * Returns the logged text so the call can sit inside an expression; msg must not be null.
	 */
	public static String log(String tag, Object msg) 
	{
		final String txt = msg.toString();
		Log.d( tag , txt);

		return txt;
	}

	
	/**
	 * Formats in the default time zone as dd-MM-yyyy HH:mm:ss.SSS; with isRequiresMS true, " / "
	 * and the raw count follow, e.g. "... / 1500" for 1500 ms.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longMS2date(long milliseconds, boolean isRequiresMS) 
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
	    return isRequiresMS ? formatter.format(new Date(milliseconds)) + " / " + milliseconds : formatter.format(new Date(milliseconds));
	}

	
	public static String msgToString(Message msg)
	{
		final String s = msg.toString();
		Log.e("msgToString",s);

		return s;
	}

	
	/**
	 * Single-choice dialog over a string array with the stored notify_selection preselected;
	 * NotifyChoiceListener receives the chosen index. The values line up with the cases of
	 * getHideNotifyStat.
	 */
	public static void notifyDialog(final Context context) 
	{
		final String[] choice = context.getResources().getStringArray(R.dimen.abc_dropdownitem_icon_width);
		final int selection = getAppPrefInt(context, "notify_selection");
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(getHideNotifyTitle(context)));
		builder.setSingleChoiceItems(choice, selection, new NotifyChoiceListener(context));
		builder.create().show();
	}
	
	public static void openChat(final Context context , String jid) 
	{
		try 
		{
			String into = jid;
			final Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{into}, null);

			if (c.moveToFirst() && c.getCount() > 0) 
			{
				c.moveToFirst();
				String id = c.getString(0);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + id));

				if (into.contains("@g.us")) 
				{
					intent = new Intent(context, Conversation.class);
				}

				try 
				{
					intent.putExtra("jid", into);
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.setPackage("com.NorviLin");
					context.startActivity(intent);
				} 
				catch (ActivityNotFoundException e2) 
				{
					e2.printStackTrace();
				}

				c.close();
			}
		} 
		catch (CursorIndexOutOfBoundsException e3) 
		{
			e3.printStackTrace();
		}
	}
	
	/**
	 * Returns true only after every test passes: the donation key package and es.donation are not
	 * both system apps, no .odex sits beside the APK of string 2131625355, the signature matches
	 * the donation key package or es.donation is installed, prefl is "s" or es.donation's id
	 * equals ANDROID_ID, es.donation is absent or its h value equals a fixed constant, and
	 * getVersionCode is 0 or at least 5.
	 */
	public static boolean isAuthentic(Context context)
	{
		boolean authentic = false;

		int signature = context.getPackageManager().checkSignatures(context.getPackageName(), context.getResources().getString(R.string.donationKey));
		
		try
		{
			if(getApkPath(context, context.getResources().getString(R.string.donationKey)).contains("system") && getApkPath(context, "es.donation").contains("system"))
				return authentic;
		}
		catch(Exception e){}

		if(hasOdexFile(context))
			return authentic;
		
		File differentSourceLicense = new File(getApkPath(context, "es.donation"));
		
		if(signature == PackageManager.SIGNATURE_MATCH || differentSourceLicense.exists())
		{
			if(getAppPrefString(context, "prefl").equals("s") || getDonationPrefString(context, "id").equals(android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id")))
			{
				if(!differentSourceLicense.exists() || Integer.parseInt(getDonationPrefString(context, "h")) == 1460605725)
				{
					// A version code from 1 to 4 fails here; 0, which getVersionCode returns for a
					// missing or unparsable version, passes.
					if(!((getVersionCode(context) == 0) || (getVersionCode(context) >= 5)))
						return authentic;
					
					authentic = true;
				}
			}			
		}
		
		return authentic;
	}
	
	/**
	 * With itemKey on, sets a solid background from its _picker colour (read through
	 * getUtilsPrefInt), then replaces it with a gradient when the mode is 1 or 2. For
	 * chats_header_gd_bg_mode the second colour comes from chats_header_gd_bg_color_picker via
	 * replace("mode", "color_picker"). Errors are only logged, leaving the solid colour.
	 */
	public static void paintActionBarHeader(Activity activity, ActionBar abHeader, String itemKey, String modeKey)
	{
		if(getUtilsPrefBoolean(activity, itemKey))
		{
			int color_picked = getUtilsPrefInt(activity, itemKey.replace("_check", "_picker"));
			ColorDrawable colorDrawable = new ColorDrawable(color_picked);

			try 
			{
				abHeader.setBackgroundDrawable(colorDrawable);
				Drawable gradientDrawable = paintGradient(activity, color_picked, modeKey.replace("mode", "color_picker"), modeKey);
				
				if(gradientDrawable != null)
				{
					abHeader.setBackgroundDrawable(gradientDrawable);
				}
			} 
			catch (Exception e) 
			{
				Log.e("ERROR", e.toString());
			}
		}
	}
	
	/**
	 * Colours the labels of the attachment buttons found in rl2, white unless
	 * chat_attach_icons_holo_text_color_check is on, and, unless chat_attach_icons_holo_check is
	 * on, gives each a top icon tinted by the chat_attach_icons_holo_color picker or white.
	 * Buttons missing from rl2 are skipped.
	 */
	public static void paintAttachIcons(Activity activity, View rl2)
	{
		TextView recordtextView = (TextView) rl2.findViewById(R.id.media_button_record);		
		if(recordtextView !=null)
		{
			setRecordText(activity, recordtextView);
			
		}
		if(recordtextView !=null)
		{
			setTVTextColor(activity, recordtextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
			
		}
		
		TextView photoTextView = (TextView) rl2.findViewById(R.id.media_button_photo);
		if(photoTextView !=null)
		{
			setTVTextColor(activity, photoTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		
		TextView contactTextView = (TextView) rl2.findViewById(R.id.media_button_contact);
		if(contactTextView !=null)
		{
			setTVTextColor(activity, contactTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView galeryTextView = (TextView) rl2.findViewById(R.id.media_button_gallery);
		if(galeryTextView !=null)
		{
			setTVTextColor(activity, galeryTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView videoTextView = (TextView) rl2.findViewById(R.id.media_button_video);
		if(videoTextView !=null)
		{
			setTVTextColor(activity, videoTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView locationTextView = (TextView) rl2.findViewById(R.id.media_button_location);
		if(locationTextView !=null)
		{
			setTVTextColor(activity, locationTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView othersTextView = (TextView) rl2.findViewById(R.id.other_button_text);
		if(othersTextView !=null)
		{
			setTVTextColor(activity, othersTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
        TextView files2TextView = (TextView) rl2.findViewById(R.id.other_button_files2);
        if(files2TextView !=null)
        {
            setTVTextColor(activity, files2TextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
        }
		TextView forwardedTextView = (TextView) rl2.findViewById(R.id.media_button_audio);
		if(forwardedTextView !=null)
		{
			setTVTextColor(activity, forwardedTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		// MULTIPLY with white leaves an icon's colours unchanged, so white is the untinted
		// default.
		int textColor = Color.WHITE;
		if(getBoolValuefromKey(activity, "chat_attach_icons_holo_color_check"))
		{
			textColor = getIntColorfromKey(activity, "chat_attach_icons_holo_color_picker");
		}		
		activity.getResources().getDrawable(getActionAttachDrawableID()).setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		// The overflow button is tinted later, after the delay inside updateOverflow.
		updateOverflow(activity, "chat_attach_icons_holo_color_check");
		if(!getBoolValuefromKey(activity, "chat_attach_icons_holo_check"))
		{	
			Drawable recordImage = activity.getResources().getDrawable(getAttachRecordingDrawableID());
			recordImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(recordtextView !=null)
			{			
				recordtextView.setCompoundDrawablesWithIntrinsicBounds(null, recordImage, null, null);			
			}
			Drawable photoImage = activity.getResources().getDrawable(getAttachPhotoDrawableID());
			photoImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(photoTextView !=null)
			{
				photoTextView.setCompoundDrawablesWithIntrinsicBounds(null, photoImage, null, null);
			}
			Drawable contactImage = activity.getResources().getDrawable(getAttachContactDrawableID());
			contactImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(contactTextView !=null)
			{	
				contactTextView.setCompoundDrawablesWithIntrinsicBounds(null, contactImage, null, null);
			}
			Drawable galeryImage = activity.getResources().getDrawable(getAttachGalleryDrawableID());
			galeryImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(galeryTextView !=null)
			{	
				galeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, galeryImage, null, null);
			}
			Drawable videoImage = activity.getResources().getDrawable(getAttachVideoDrawableID());
			videoImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(videoTextView !=null)
			{	
				videoTextView.setCompoundDrawablesWithIntrinsicBounds(null, videoImage, null, null);
			}
			Drawable locationImage = activity.getResources().getDrawable(getAttachLocationDrawableID());
			locationImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(locationTextView !=null)
			{
				locationTextView.setCompoundDrawablesWithIntrinsicBounds(null, locationImage, null, null);
			}
			Drawable filesImage = activity.getResources().getDrawable(2130837768);
			filesImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(othersTextView !=null)
			{
				othersTextView.setCompoundDrawablesWithIntrinsicBounds(null, filesImage, null, null);
			}
			Drawable audioImage = activity.getResources().getDrawable(getAttachAudioDrawableID());
			audioImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(forwardedTextView !=null)
			{
				forwardedTextView.setCompoundDrawablesWithIntrinsicBounds(null, audioImage, null, null);
			}
		}
	}
	public static void paintChatsActionbarIcons(Activity activity) 
	{
		if(getBoolValuefromKey(activity, "chats_header_icons_color_check"))
		{
			updateOverflow(activity, "chats_header_icons_color_check");
		}
		
	}
	
	/**
	 * Colours the row, then sets its height from conversations_bg_size_picker with 67 dp as
	 * default; paintContactsRow does the same with contacts keys.
	 */
	public static void paintChatsRow(Context context, View row, int position) 
	{
		paintRow(context, row, position, "chats");
		setViewSize(context, row, "conversations_bg_size_picker", 67);
	}

	public static void paintContactsRow(Context context, View row, int position) 
	{
		paintRow(context, row, position, "contacts");
		setViewSize(context, row, "contacts_bg_size_picker", 67);
	}

	public static void paintDownloadBtn(Context context, ImageButton iBtn) 
	{
		paintIBtn(context, iBtn, getDownloadDrawableID());
	}
	
	/**
	 * For a _check key the drawable is tinted with MULTIPLY only when GB.getBool is true, using
	 * GB.getIntfromKey with the _picker key; for any other key GB.getIntfromKey is applied with
	 * the key as given.
	 */
	public static Drawable paintDrawable(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}

	/**
	 * Same rules on a drawable passed in, but with this class's own readers, so colours come from
	 * com.NorviLin_utils with -1 for a missing picker; the argument is tinted in place and
	 * returned.
	 */
	public static Drawable paintDrawable(Context context, Drawable drawable, String key) 
	{
		final Drawable unpaintedDrawable = drawable;

        if(key.contains("_check"))
        {
            if(getBoolValuefromKey(context, key))
            {
                unpaintedDrawable.setColorFilter( getIntColorfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( getIntColorfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
	/**
	 * Like paintDrawable, except the _check path uses SRC_ATOP, which paints the colour over the
	 * icon while keeping its alpha, instead of MULTIPLY.
	 */
	public static Drawable paintDrawable2(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.SRC_ATOP );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
	/**
	 * Like paintDrawable, but an unchecked _check key still applies a white MULTIPLY filter, which
	 * leaves colours unchanged and replaces any earlier filter.
	 */
	public static Drawable paintDrawableI(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
            else 
			{
				unpaintedDrawable.setColorFilter(Color.WHITE,  PorterDuff.Mode.MULTIPLY);
			}
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
    public static void paintDrawableII(Context context, int drawRes, int color) 
	{
        final Drawable paintedDrawable = context.getResources().getDrawable(drawRes);
        paintedDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    
	/**
	 * Mode 1 in modeKey gives a top-to-bottom gradient, 2 left-to-right, from color_picked to the
	 * colour under key (white when unset); any other mode returns null and callers keep their
	 * solid colour. The mode is stored as text, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public static Drawable paintGradient(Context context, int color_picked, String key, String modeKey)
	{
		int[] clrs = new int[]{color_picked,getIntColorfromKey(context, key)};
		Drawable paintedDrawable = null;
		SharedPreferences prefs =  context.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
		int drawRes = Integer.parseInt(prefs.getString(modeKey, "0"));

		if(drawRes==2)
		{					
			paintedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,clrs);
		}

		if(drawRes==1)
		{	/* Gradient Mode */
			paintedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,clrs);
		}
		return paintedDrawable;
	}
	
	/**
	 * The default tint "#5C000000" is black at alpha 0x5C, about 36 percent;
	 * chat_play_text_color_check swaps in its picker colour.
	 */
	public static void paintIBtn(Context context, ImageButton iBtn, int drawRes) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);
		int holTextColor =  Color.parseColor("#5C000000");

		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
		{
			holTextColor = getIntColorfromKey(context, "chat_play_text_color_picker");
		}

		unpaintedDrawable.setColorFilter( holTextColor, PorterDuff.Mode.MULTIPLY );
		iBtn.setImageDrawable(unpaintedDrawable);
	}

	/**
	 * Only with chat_play_text_color_check on is the image swapped for the white pause drawable
	 * and tinted; otherwise the button keeps its image, and paintPlayBtn works the same way.
	 */
	public static void paintPauseBtn(Context context, ImageButton iBtn) 
	{
		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
			paintIBtn(context, iBtn, getPauseDrawableWhiteID());
	}

	public static void paintPlayBtn(Context context, ImageButton iBtn) 
	{
		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
			paintIBtn(context, iBtn, getPlayDrawableWhiteID());
	}
	
	/**
	 * Picks the row colour by position: with keyStub "chats", a row at an odd position uses
	 * chats_bg_even_color_picker and chats_gd_bg_even_mode when that check is on, otherwise
	 * chats_bg_odd_color_picker if its check is on, else white. Position 3 with the even check on
	 * takes the even colour and position 2 the odd one. A gradient for mode 1 or 2 then replaces
	 * the solid colour.
	 */
	public static void paintRow(Context context, View row, int position, String keyStub) 
	{
		int rowColor = Color.WHITE;
		boolean hasDrawable = false;
		String modeKey = keyStub+"_gd_bg_odd_mode";		
		
		if(getUtilsPrefBoolean(context, keyStub+"_bg_odd_color_check"))
		{
			rowColor = getIntColorfromKey(context, keyStub+"_bg_odd_color_picker");
			hasDrawable = true;
		}
		
		// Positions count from 0, so position % 2 == 1 selects the 2nd, 4th and later
		// even-numbered rows.
		if(position % 2 == 1 && getUtilsPrefBoolean(context, keyStub+"_bg_even_color_check"))
		{
			rowColor = getIntColorfromKey(context, keyStub+"_bg_even_color_picker");
			modeKey = keyStub+"_gd_bg_even_mode";
			hasDrawable = true;
		}
		
		// Rows with neither check on are set to white, which also overwrites any colour a recycled
		// view still carries.
		row.setBackgroundColor(rowColor);
		
		if(hasDrawable)
		{
			Drawable paintedDrawable = null;
			ColorDrawable colorDrawable = new ColorDrawable(rowColor);
			paintedDrawable = paintGradient(context, rowColor, modeKey.replace("mode", "color_picker"), modeKey);
			
			if(paintedDrawable != null)
			{
				row.setBackgroundDrawable(paintedDrawable);
			}
		}
	}
	
	public static void paintUploadBtn(Context context, ImageButton iBtn) 
	{
		paintIBtn(context, iBtn, getUploadDrawableID());
	}	


    /**
     * Same solid-then-gradient sequence as paintActionBarHeader, for any view.
     */
    public static void paintViewGradient(Context context, View view, String pref_check, String gd_bg_mode) {
        if (getUtilsPrefBoolean(context, pref_check)) {
            int color = getUtilsPrefInt(context, pref_check.replace("_check", "_picker"));
            Drawable defaultColor = new ColorDrawable(color);
            try {
                view.setBackgroundDrawable(defaultColor);

                Drawable gd_bg = paintGradient(context, color, gd_bg_mode.replace("mode", "color_picker"), gd_bg_mode);
                if (gd_bg != null) {
                    view.setBackgroundDrawable(gd_bg);
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        }
    }

    /**
     * In a one-to-one chat with chat_phone_pic_check on, the picture is replaced by
     * loadContactAvatar's result, which may be null; otherwise phonePic comes back.
     */
    public static Bitmap phonePicCheck(Context context, Bitmap phonePic) {
        if (!isGroupChat(context) && getBoolValuefromKey(context, "chat_phone_pic_check")) {
            return loadContactAvatar(context);
        }

        return phonePic;
    }

    /**
     * Restarts the app: an alarm 100 ms ahead fires the launch intent, widgets are asked to
     * refresh, then System.exit ends this process. The alarm must be set before the exit or
     * nothing relaunches; FLAG_CANCEL_CURRENT with the fixed code 123456 replaces a restart still
     * pending.
     */
    public static void rebootApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        WhatsAppWidgetProvider.updatePlusWidget(context);
        WhatsAppWidgetProvider.updateOfficialWidget(context);
        System.exit(0);
    }

    /**
     * Registers a daily RTC_WAKEUP repeat at 09:00:00 local time today; if that time has already
     * passed, AlarmManager delivers the first trigger right away. The same PendingIntent identity
     * means a second call replaces the first schedule.
     */
    public static void scheduleBackup(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent scheduleBackup = new Intent(context, Utils.class);
        PendingIntent serviceBackup = PendingIntent.getService(context, 0, scheduleBackup, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, serviceBackup);
    }

    /**
     * Names the target "WEB-", the current time as yyyyMMddHHmmss and ".jpg" in the sent-images
     * folder on external storage, then sends the custom SEARCH_PHOTO action through a chooser with
     * request code 21, passing that file as EXTRA_OUTPUT and the EditText's text, or "", as query.
     */
    public static void searchWebImage(Activity a) {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = s.format(new Date());
        String file_name = "WEB-" + format + ".jpg";
        File outFile = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent/" + file_name);

        Intent intent = new Intent("com.NorviLin.intent.action.SEARCH_PHOTO");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + outFile.getAbsolutePath()));
        EditText status = (EditText) a.findViewById(R.layout.my_statuses_row);
        String text = "";

        if (status != null) {
            text = status.getText().toString();
        }

        intent.putExtra("query", text);
        a.startActivityForResult(Intent.createChooser(intent , ""), 21);
    }

    /**
     * Finds the platform subtitle view by its android id name and falls back to the app's own id
     * when the platform has none; a missing view or other error is only logged.
     */
    public static void setActionbarSubtitleColor(Activity a, Context context, String pref_check) {
        try {
            int resId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
            if (resId == 0) {
                resId = R.layout.backup_restore;
            }
            TextView subtitleView = (TextView) a.findViewById(resId);
            boolean pref_android_values = getBoolValuefromKey(context, pref_check);
            if (pref_android_values) {
                subtitleView.setTextColor(getIntColorfromKey(context, pref_check.replace("_check", "_picker")));
            }
        } catch(Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Same subtitle lookup as setActionbarSubtitleColor; a missing view is logged and the text is
     * not set.
     */
    public static void setActionbarSubtitleText(Activity a, Context context, String text) {
        try {
            int resId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
            if (resId == 0) {
                resId = R.layout.backup_restore;
            }
            TextView subtitleView = (TextView) a.findViewById(resId);
            subtitleView.setText(text);
        } catch(Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Same lookup for the platform title view, with its own fallback id.
     */
    public static void setActionbarTitleColor(Activity a, Context context, String pref_check) {
        try {
            int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (resId == 0) {
                resId = R.layout.audio_file_row;
            }
            TextView actionbarTitle = (TextView) a.findViewById(resId);
            boolean pref_android_values =  getBoolValuefromKey(context, pref_check);
            if (pref_android_values) {
                actionbarTitle.setTextColor(getIntColorfromKey(context, pref_check.replace("_check", "_picker")));
            }
        } catch(Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Applies the dark theme unless chats immersive mode is on, applies XML defaults once,
     * initialises ACRA crash reporting, then runs StartupTask on the thread pool from API 11.
     */
    public static void setAppOnCreate(Application app) {
        Context appContext = app.getApplicationContext();

        if (!getBoolValuefromKey(app, "chats_immersive_mode_check")) {
            if (getBoolValuefromKey(app, "no_light_prefs_theme_check")) {
                app.setTheme(getThemeAppNoLightStyleID());
            }
        }

        setUtilsDefaultPrefs(appContext); // load default values for all plus settings
        ACRA.init(app);
        StartupTask loadOnStart = new StartupTask(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadOnStart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadOnStart.execute();
        }
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns; the other set
     * helpers below commit the same way.
     */
    public static void setAppPrefBoolean(Context context, String key, Boolean bln) {
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, bln);
        editor.commit();
    }

    public static void setAppPrefInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A nonzero left padding marks the date as the right-hand variant, read from
     * date_right_color_check and its picker; zero padding uses date_color_check.
     */
    public static void setChatDateColor(Context context, TextView chatDate) {
        try {
            String pref_key = "date_color_check";
            if (chatDate.getPaddingLeft() != 0) {
                pref_key = "date_right_color_check";
            }
            boolean pref_android_values = false;
            if (pref_key.contains("right")) {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatDate.setTextColor(getIntColorfromKey(context, "date_right_color_picker"));
                }
            } else {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatDate.setTextColor(getIntColorfromKey(context, "date_color_picker"));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a Conversation activity gets the long-click handler; elsewhere the button is left
     * alone.
     */
    public static void setChatEmojiBtnLongClick(Activity a) {
        ImageButton emojiBtn = (ImageButton) a.findViewById(getEmojiPickerID());
        if (emojiBtn != null) {
            if (a instanceof Conversation) {
                View.OnLongClickListener listenerEmoji = new EmojiLongClickListener(a);
                emojiBtn.setOnLongClickListener(listenerEmoji);
            }
        }
    }

    /**
     * In Conversation the button is shown unless chat_hide_image_icon_check is on, gets click and
     * long-click handlers and an optional tint; in any other activity it is hidden.
     */
    public static void setChatImageBtnClick(Activity a) {
        ImageButton imageBtn = (ImageButton) a.findViewById(getImagePickerID());
        if (imageBtn != null) {
            if (a instanceof Conversation) {
                if (!getBoolValuefromKey(a, "chat_hide_image_icon_check")) {
                    imageBtn.setVisibility(View.VISIBLE);
                }

                View.OnClickListener listenerImage = new ImageClickListener(a);
                imageBtn.setOnClickListener(listenerImage);

                View.OnLongClickListener listenerImageLong = new ImageLongClickListener(a);
                imageBtn.setOnLongClickListener(listenerImageLong);

                if (getBoolValuefromKey(a, "image_icon_color_check")) {
                    imageBtn.setImageDrawable(paintDrawable(a, getImageWhiteDrawableID(), "image_icon_color_check"));
                }
            } else {
                imageBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Treats a bubble with nonzero left padding as the right side: right_message_text_color and,
     * if enabled, the user's own avatar. The left side gets left_message_text_color and the other
     * party's avatar: the participant's in a group, found by key_jid, or the contact's in a
     * one-to-one chat. Exceptions are printed and the views keep what was already set.
     */
    public static void setChatTV(Context context, TextView chatTV, ImageView imgAvatar, String key_jid, View.OnClickListener imageListener) {
        try {
            String pref_key = "left_message_text_color_check";
            if (chatTV.getPaddingLeft() != 0) {
                pref_key = "right_message_text_color_check";
            }
            boolean pref_android_values = false;
            if (pref_key.contains("right")) {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatTV.setTextColor(getIntColorfromKey(context, "right_message_text_color_picker"));
                }
                if (isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_my_pic_group_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadMyAvatar(context));
                        imgAvatar.setOnClickListener(new MyPicGroupClickListener(context));
                    }
                }

                if (!isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_my_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadMyAvatar(context));
                        imgAvatar.setOnClickListener(new MyPicClickListener(context));
                    }
                }
            } else {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatTV.setTextColor(getIntColorfromKey(context, "left_message_text_color_picker"));
                }
                if (isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "group_participant_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadAvatar(context, key_jid));
                        bindPhotoClick(context, imgAvatar, key_jid);
                    }
                }
                if (!isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_contact_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadContactAvatar(context));
                        imgAvatar.setOnClickListener(imageListener);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setChatTV: the side is chosen by right padding, and each side takes its text
     * colour from the opposite picker, so the right side uses left_message_text_color_picker.
     */
    public static void setChatTVRTL(Context context, TextView chatTV, ImageView imgAvatar, String key_jid, View.OnClickListener imageListener) {
        try {
            String pref_key = "left_message_text_color_check";
            if (chatTV.getPaddingRight() != 0) {
                pref_key = "right_message_text_color_check";
            }
            boolean pref_android_values = false;
            if (pref_key.contains("right")) {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatTV.setTextColor(getIntColorfromKey(context, "left_message_text_color_picker"));
                }
                if (isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_my_pic_group_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadMyAvatar(context));
                        imgAvatar.setOnClickListener(new MyPicGroupRtlClickListener(context));
                    }
                }

                if (!isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_my_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadMyAvatar(context));
                        imgAvatar.setOnClickListener(new MyPicRtlClickListener(context));
                    }
                }
            } else {
                pref_android_values = getBoolValuefromKey(context, pref_key);
                if (pref_android_values) {
                    chatTV.setTextColor(getIntColorfromKey(context, "right_message_text_color_picker"));
                }
                if (isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "group_participant_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadAvatar(context, key_jid));
                        bindPhotoClick(context, imgAvatar, key_jid);
                    }
                }
                if (!isGroupChat(context)) {
                    pref_android_values = getBoolValuefromKey(context, "chat_contact_pic_check");
                    if (pref_android_values) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageBitmap(loadContactAvatar(context));
                        imgAvatar.setOnClickListener(imageListener);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With auto_updates_check off a WVersionManager is created and its a() run; the announcement
     * dialog is shown when shouldShow says so; immersive mode or the dark theme is applied; then
     * the header's background, title and subtitle colours are painted.
     */
    public static void setChatsOnCreate(Activity a, ActionBar actionBar) {
        if (!getUtilsPrefBoolean(a, "auto_updates_check")) { // Check for Updates on start?
            WVersionManager versionManager = new WVersionManager(a);
            versionManager.a();
        }

        AnnouncementDialog announcementDialog = new AnnouncementDialog(a);
        if (announcementDialog.shouldShow()) {
            announcementDialog.createDialog().show();
        }

        if (getBoolValuefromKey(a, "chats_immersive_mode_check")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setNavTransparent(a, true, true);
            }
        } else {
            if (getBoolValuefromKey(a, "no_light_prefs_theme_check")) {
                a.setTheme(getThemeAppNoLightStyleID());
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!getBoolValuefromKey(a, "chats_disable_header_click_check")) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        paintActionBarHeader(a, actionBar, "chats_header_background_color_check", "chats_header_gd_bg_mode");
        setActionbarTitleColor(a, a, "chats_header_title_color_check");
        setActionbarSubtitleColor(a, a, "chats_header_subtitle_color_check");
    }

    /**
     * Starts from 0xff33b5e5. With chats_status_online_text_color_check on, text containing the
     * online, writing or recording string gets that colour, and other text gets
     * chats_status_text_color if its own check is on. With the online check off, the status check
     * is not consulted.
     */
    public static void setChatsStatusColor(Context context, TextView statusTV) {
        try {
            statusTV.setTextColor(0xff33b5e5);
            boolean pref_android_values = getBoolValuefromKey(context, "chats_status_online_text_color_check");
            if (pref_android_values) {
                String text = statusTV.getText().toString();
                if (statusTV.getText().toString().contains(context.getString(2131624176)) || text.contains(context.getString(2131624178)) || text.contains(context.getString(2131624179))) {
                    statusTV.setTextColor(getIntColorfromKey(context, "chats_status_online_text_color_picker"));
                } else {
                    pref_android_values = getBoolValuefromKey(context, "chats_status_text_color_check");
                    if (pref_android_values) {
                        statusTV.setTextColor(getIntColorfromKey(context, "chats_status_text_color_picker"));
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the getCStringID boolean and returns the matching logo: the alternate when it becomes
     * true, the launcher-icon logo otherwise.
     */
    public static Drawable setCheck(Context context) {
        Drawable launcherDrawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
        boolean isShow = getAppPrefBoolean(context, context.getString(getCStringID()));
        isShow = !isShow;
        setAppPrefBoolean(context, context.getString(getCStringID()), isShow);

        if (isShow) {
            launcherDrawable = context.getResources().getDrawable(getActionBarLogo2DrawableID());
        }

        return launcherDrawable;
    }

    public static void setContactPickerBackground(Activity a) {
        View rt = a.findViewById(getContactPickerLayoutID()).getRootView();
        rt.setBackgroundColor(Color.WHITE);
    }

    public static void setContactsNamesTVColor(Context context, TextView contactTV) {
        String pref_key = "contacts_names_color_check";
        setTVTextColor(context, contactTV, pref_key, Color.BLACK);
    }

    public static void setConversationBackground(Activity a) {
        View rt = a.findViewById(getConversationLayoutID()).getRootView();
        rt.setBackgroundColor(Color.WHITE);
    }

    /**
     * Left margin in dp from a picker key, 12 by default: 12 dp at density 2.0 gives 24 px.
     * Right-to-left languages keep the existing layout params; the frame layout must exist in
     * convertView.
     */
    public static void setFrameLayoutMargin(Context context, View convertView, String key) {
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.layout.emoji_edittext_dialog);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(frameLayout.getLayoutParams());
        int pref_value = getSizePref(context, key, 12);
        int scale = (int) (pref_value * context.getResources().getDisplayMetrics().density);
        marginParams.setMargins(scale, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        boolean b = isHebrew();

        if (!b) {
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * With one of containsSecretCode's numbers in sc, flips the getCStringID boolean, returns the
     * matching logo and refreshes the plus widget; otherwise forces the boolean to false and
     * returns the launcher-icon logo.
     */
    public static Drawable setHideStatus2(Context context, String sc) {
        Drawable launcherDrawable;
        if (containsSecretCode(sc)) {
            launcherDrawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            boolean isShow = getAppPrefBoolean(context, context.getString(getCStringID()));
            isShow = !isShow;
            setAppPrefBoolean(context, context.getString(getCStringID()), isShow);

            if (isShow) {
                launcherDrawable = context.getResources().getDrawable(getActionBarLogo2DrawableID());
            }

            context.getString(2131625172);
            if (isShow) {
                context.getString(2131625171);
            }
            WhatsAppWidgetProvider.updatePlusWidget(context);
        } else {
            launcherDrawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            setAppPrefBoolean(context, context.getString(getCStringID()), false);
        }

        return launcherDrawable;
    }

    /**
     * The size is read through getIntColorfromKey, so pref_check must contain "picker" or the size
     * is 0; it is in dp, so 48 at density 1.5 gives 72 px.
     */
    public static void setImageViewSize(Activity a, ImageView imageView, String pref_check) {
        int pref_value = getIntColorfromKey(a, pref_check);
        int scale = (int) (pref_value * a.getResources().getDisplayMetrics().density);
        imageView.getLayoutParams().height = scale;
        imageView.getLayoutParams().width = scale;
    }

    /**
     * Stores device details, has BackupHelper.backupPrefs back up the utils XML, and attaches
     * getSavedPrefFile() as EXTRA_STREAM; the caller sends the returned intent.
     */
    public static Intent setLOGIntent(Context context, Intent sendIntent) {
        saveDeviceInfo(context);
        BackupHelper.backupPrefs(context, "com.NorviLin_utils.xml", "com.NorviLin_utils.xml", false);

        Uri uri = Uri.fromFile(getSavedPrefFile());
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        return sendIntent;
    }

    /**
     * Left-to-right counterpart of setRLAnimations; both leave the transition alone when
     * stock_animations_check is on.
     */
    public static void setLRAnimations(Activity a) {
        if (!getBoolValuefromKey(a, "stock_animations_check")) {
            a.overridePendingTransition(getSlideInLeftAnimID(), getSlideOutRightAnimID());
        }
    }

    /**
     * "0" follows the system language; other values build a Locale, with TW, CN and BZ mapped to
     * Traditional Chinese, Simplified Chinese and pt-BR. The configuration is updated in place,
     * and when a is this settings screen it is finished and started again so its texts reload.
     */
    public static void setLanguage(Context context, Activity a) {
        Resources res = context.getResources();
        String lang = getUtilsPrefString(context, "language_preference");
        Locale locale;

        if (!lang.contains("0")) {
            locale = new Locale(lang);
            if (lang.contains("TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            }
            if (lang.contains("CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
            if (lang.contains("BZ")) {
                locale = new Locale("pt", "BR");
            }
        } else {
            String defaultLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            locale = new Locale(defaultLanguage);
        }

        if (locale != res.getConfiguration().locale) {
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
            if (a instanceof Utils) {
                a.finish();
                Intent intent = new Intent(a, a.getClass());
                a.startActivity(intent);
            }
        }
    }

    @TargetApi(19)
    public static void setListViewkk(ListView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setFitsSystemWindows(true);
            view.setClipToPadding(false);
        }
    }

    public static void setMain(Context context, Boolean bln) {
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_main", bln).commit();
    }

    /**
     * readAgain true reapplies the XML defaults to both files on every call, filling only keys
     * that are absent; setUtilsDefaultPrefs passes false and does it once.
     */
    public static void setMyDefaultPrefs(Context context) {
        PreferenceManager.setDefaultValues(context, "com.NorviLin_utils", 1, 2131034129, true);
        PreferenceManager.setDefaultValues(context, "com.NorviLin_themesprefs", 1, 2131034129, true);
    }

    /**
     * Chooses the key set by activity: chat keys by default, chats_ keys for HomeActivity,
     * contacts_ keys for ContactPicker. With the header check on, the header colour, or the sb and
     * nav picker colours when the immersive colour check is on, goes to the tint manager; a
     * gradient from the header mode is passed only when that immersive check is off.
     */
    public static void setNavColor(Activity a, boolean statusBar, boolean navBar) {
        SystemBarTintManager tintManager = new SystemBarTintManager(a);
        tintManager.a();

        tintManager.b();
        if (statusBar) {
            tintManager.a(0xff282828);
        }
        if (navBar) {
            tintManager.b(0x00282828);
        }
        ColorDrawable color1 = new ColorDrawable(0xff282828);
        String pref_header = "header_background_color_check";
        String pref_mode = "header_gd_bg_mode";
        String immersive_status = "chat_immersive_mode_color_check";
        String nav_color = "chat_immersive_mode_nav_color_picker";
        String sb_color = "chat_immersive_mode_sb_color_picker";

        if (a instanceof HomeActivity) {
            pref_header = "chats_header_background_color_check";
            pref_mode = "chats_header_gd_bg_mode";
            immersive_status = "chats_immersive_mode_color_check";
            nav_color = "chats_immersive_mode_nav_color_picker";
            sb_color = "chats_immersive_mode_sb_color_picker";
        }

        if (a instanceof ContactPicker) {
            pref_header = "contacts_header_background_color_check";
            pref_mode = "contacts_header_gd_bg_mode";
            immersive_status = "contacts_immersive_mode_color_check";
            nav_color = "contacts_immersive_mode_nav_color_picker";
            sb_color = "contacts_immersive_mode_sb_color_picker";
        }
        if (getUtilsPrefBoolean(a, pref_header)) {
            int color = getUtilsPrefInt(a, pref_header.replace("_check", "_picker"));
            color1 = new ColorDrawable(color);
            try {
                if (statusBar) {
                    if (getUtilsPrefBoolean(a, immersive_status)) {
                        color = getUtilsPrefInt(a, sb_color);
                    }
                    tintManager.a(new ColorDrawable(color));
                }
                if (navBar) {
                    if (getUtilsPrefBoolean(a, immersive_status)) {
                        color = getUtilsPrefInt(a, nav_color);
                    }
                    tintManager.b(new ColorDrawable(color));
                }

                Drawable gd_bg = paintGradient(a, color, pref_mode.replace("mode", "color_picker"), pref_mode);

                if (gd_bg != null) {
                    if (statusBar) {
                        if (!getUtilsPrefBoolean(a, immersive_status)) {
                            tintManager.a(gd_bg);
                        }
                    }
                    if (navBar) {
                        if (!getUtilsPrefBoolean(a, immersive_status)) {
                            tintManager.b(gd_bg);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        }
    }

    /**
     * Needs API 19 and a platform that declares config_enableTranslucentDecor. Status translucency
     * is set when asked; navigation translucency only when the boolean resource read as hasNavBar
     * is true. The two calls at the end amount to setNavColor(a, statusBar, navBar && hasNavBar).
     */
    public static void setNavTransparent(Activity a, boolean statusBar, boolean navBar) {
        if (a.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android") == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int id = R.drawable.abc_btn_check_material;
        boolean hasNavBar = a.getResources().getBoolean(id);
        Window w = a.getWindow();

        if (navBar) {
            if (hasNavBar) {
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        if (statusBar) {
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (hasNavBar) {
            setNavColor(a, statusBar, navBar);
        }
        if (!hasNavBar) {
            setNavColor(a, statusBar, hasNavBar);
        }
    }

    public static void setNoLightTheme(Activity a) {
        if (getBoolValuefromKey(a, "no_light_prefs_theme_check")) {
            a.setTheme(getThemeAppNoLightStyleID());
        }
    }

    public static int setNotifybar(Application app) {
        return getArrayValue(app.getApplicationContext());
    }

    public static void setOnClickProfile(Context context, ImageView imgAvatar, String jid) {
        if (!getBoolValuefromKey(context, "chat_open_profile_pic_disabled_check")) {
            imgAvatar.setOnClickListener(new ProfilePicClickListener(context, jid));
        }
    }

	
	public static void setRLAnimations(Activity a) {
		final boolean stockAnims = getBoolValuefromKey(a, "stock_animations_check");
		
		if (!stockAnims) {
			a.overridePendingTransition(getSlideInRightAnimID(), getSlideOutLeftAnimID());
		}
	}
	
	/**
	 * Each call flips the stored flag, so two calls restore it; the other set*Bool toggles below
	 * behave the same.
	 */
	public static void setReadTicksBool(Context ctx) {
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
	
	/**
	 * Only a search_box view inside rootLayout gets the listener; a null root or missing view is
	 * ignored.
	 */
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
	 * Reads the colour through getUtilsPrefInt from com.NorviLin_gb and leaves the text colour
	 * alone when the check is off; the Context overload reads com.NorviLin_utils and falls back to
	 * defaultColor.
	 */
	public static void setTVTextColor(Activity a, TextView txt, String key) {
		if (Utils.getBoolValuefromKey(a, key)) {
			txt.setTextColor(getUtilsPrefInt(a,
							key.replace("_check", "_picker")));
		}
	}
	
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

	/**
	 * readAgain false: defaults from XML 2131034129 are applied only the first time; later calls
	 * return at once without touching existing values.
	 */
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

	/**
	 * Height in dp from a picker key, scaled by density: 67 dp at density 2.0 gives 134 px. A null
	 * view or one without layout params is left alone, and the new height is written into the
	 * params without requestLayout.
	 */
	public static void setViewSize(Context ctx, View view, String key,
			int defaultValue) {
		int height = (int) (Utils.getSizePref(ctx, key, defaultValue) * ctx
				.getResources().getDisplayMetrics().density);
		if (view == null || view.getLayoutParams() == null)
			return;

		view.getLayoutParams().height = height;
	}
	
	/**
	 * With original-size sending on, shows a centred warning, then turns the option off and stores
	 * ratio 80 in com.NorviLin_utils, so getCompressValue falls back to 50.
	 */
	public static void showOutOfMemoryError(Context ctx) {
		if (Utils.getUtilsPrefBoolean(ctx, "image_original_size_check")) {
			Toast toast = Toast.makeText(ctx,
					ctx.getString(2131625975), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			
			Utils.setUtilsPrefBoolean(ctx, "image_original_size_check", false);
			Utils.setUtilsPrefInt(ctx, "image_size_ratio_picker", 80);
		}
	}
	
	/**
	 * millis must be decimal digits, or Long.parseLong throws NumberFormatException; unlike
	 * longMS2date the date is written year first.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String stringMS2date(String millis, boolean removeFlag) {
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		if (removeFlag) {
			return dateFormatter.format(new Date(Long.parseLong(millis)))
					+ " / " + millis;
		} else {
			return dateFormatter.format(new Date(Long.parseLong(millis)));
		}
	}
	
	/**
	 * From API 14 with the key's check on, posts an OverflowUpdater on the decor view to run 100
	 * ms later on the UI thread, not during this call.
	 */
	public static void updateOverflow(Activity activity, String key) {
		if (Utils.getBoolValuefromKey(activity, key)
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final String menuStr = activity.getString(R.plurals.bulk_archive);
			final ViewGroup decor = ((ViewGroup) activity.getWindow()
					.getDecorView());

			decor.postDelayed(new OverflowUpdater(decor, menuStr, activity, key), 100);
		}
	}
	
	/**
	 * Only the two listed resid values update App.statCounter; any other id is ignored.
	 */
	public static void updateStatCounter(Context ctx, int resid, int counter) {
		if (resid == 2131558436 || resid == 2131558435) {
			App.statCounter = counter;
		}
	}

	public static boolean isCStringPrefEnabled(Context ctx) {
		return Boolean.valueOf(getAppPrefBoolean(ctx, ctx.getString(getCStringID())));
	}
	
	/**
	 * Request 8463 comes from openCustomizedListView. Both handled codes re-run initPrefs only for
	 * RESULT_OK with their extra true (wp for 6384, reboot for 8463), and data must then carry
	 * extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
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
	
	/**
	 * super is not called: one of two preference styles is applied with force true, chosen by
	 * no_light_prefs_theme_check, in place of the platform's theme handling.
	 */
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
	
	/**
	 * After normal back handling, a set debugEnabled ends the process, so a language change or a
	 * chats_ or widget_ key takes effect on the next start; otherwise the reverse slide runs
	 * unless stock animations are chosen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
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

	/**
	 * Binds this screen to com.NorviLin_utils before inflating, then appends link entries, syncs
	 * every summary from the file, and, unless clean checking is disabled, starts a background
	 * cache-size count.
	 */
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
		
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !isHebrew()) {
			android.app.ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}

		PreferenceManager prefMgr = getPreferenceManager();
		// Must run before addPreferencesFromResource; entries inflated earlier would bind to the
		// default preference file.
		prefMgr.setSharedPreferencesName("com.NorviLin_utils");
		// MODE_PRIVATE, matching the static setters for the same file name.
		prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);

		// Load the preferences from an XML resource
		addPreferencesFromResource(2131034129);

		@SuppressWarnings("deprecation")
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// The new empty root replaces the screen filled by the first inflation; the XML is
		// inflated again into it, and the link entries are added after the XML content.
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
		
		// preferences_key is tested, but the entries go into upgrades_key, which must also exist
		// whenever the first does.
		@SuppressWarnings("deprecation")
		final PreferenceGroup preferencesKey = (PreferenceGroup) findPreference("preferences_key");
		final PreferenceGroup upgradesKey = (PreferenceGroup) findPreference("upgrades_key");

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
		
		// Summaries and dependent enabled states are synced only after the whole tree, links
		// included, is built.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			updatePreferenceTree(
					prefMgr.getSharedPreferences(),
					getPreferenceScreen().getPreference(i));
		}
		
		// Right-to-left languages force language_preference to "0", the system language, and lock
		// the entry.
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
			// From API 11 the count runs on the thread pool; the empty File array passes no paths
			// to the task.
			CacheSizeCalculator cacheTask = new CacheSizeCalculator(this, (byte) 0);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new File[] {});
			} else {
				cacheTask.execute(new File[] {});
			}
		}
	}

	/**
	 * Consumes every item by returning true without calling super, so only the home id has an
	 * effect.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return true;
	}
	
	/**
	 * Pairs with the registration in onResume, so no change callbacks arrive while the screen is
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Registered in onResume only for the online-tone ringtone entry, so the cast holds; returning
	 * true lets the new value be saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		setRingtoneSummary((RingtonePreference) preference,
				Uri.parse((String) newValue));
	    return true;
	}
	
	/**
	 * A nested screen opens in its own dialog; its decor gets a new drawable from this window's
	 * background constant state, so both look the same without sharing one drawable object. Always
	 * returns false, and a missing background or state is absorbed by the catch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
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

		return false;
	}
	
	/**
	 * Attaches click listeners to entries that must exist in the XML, since most findPreference
	 * results are used without a null test, registers the change listener, and on older APIs locks
	 * entries for features they lack.
	 */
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
		Preference gridview = findPreference("gridview_key");
		
		if (gridview != null) {
			gridview.setOnPreferenceClickListener(
					new GridViewClickListener(this));
		}
		
		preferenceScreen = getPreferenceScreen();
		
		preferenceScreen.findPreference("theme_chooser_key").setOnPreferenceClickListener(
				new ThemeChooserClickListener(this));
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
		if (preferenceScreen.findPreference("read_log_file") != null) {
			preferenceScreen.findPreference("read_log_file").setOnPreferenceClickListener(
					new ReadLogListener(this));
		}
		preferenceScreen.findPreference("save_whatsapp_pref_file").setOnPreferenceClickListener(
				new SaveWhatsAppPrefsListener(this));
		
		// Below API 14 the floating menu is forced on and locked, and the related fab options are
		// forced off and locked with the same explanatory summary.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String newSummary = getString(2131625526);
			@SuppressWarnings("deprecation")
			Preference floatingChecked = preferenceScreen.findPreference(
					"chats_floating_menu_check");
			
			if (floatingChecked instanceof android.preference.CheckBoxPreference) {
				((CheckBoxPreference) floatingChecked).setChecked(true);
				floatingChecked.setSummary(newSummary);
				floatingChecked.setEnabled(false);
			}
			
			resetPreference("chats_hide_labels_check", true,
					newSummary);
			resetPreference("chats_fab_mini_check", true,
					newSummary);
			resetPreference("chats_hide_fab1_check", true,
					newSummary);
			resetPreference("chats_hide_fab2_check", true,
					newSummary);
			resetPreference("chats_hide_fab3_check", true,
					newSummary);
			resetPreference("chats_hide_fab4_check", true,
					newSummary);
			@SuppressWarnings("deprecation")
			Preference dunnoList = preferenceScreen.findPreference(
					"chats_fab4_options_array");
			
			if (dunnoList instanceof android.preference.ListPreference) {
				dunnoList.setSummary(newSummary);
				dunnoList.setEnabled(false);
			}
		}
		
		// Below API 19 the three immersive screens and their checks are locked with summary
		// 2131625864, and the checks are stored as false.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			String newSummary2 = getString(2131625864);
			@SuppressWarnings("deprecation")
			Preference dunnoChecked = preferenceScreen.findPreference(
					"chat_immersive_screen");
			dunnoChecked.setEnabled(false);
			dunnoChecked.setSummary(newSummary2);
			
			@SuppressWarnings("deprecation")
			Preference dunnoChecked2 = preferenceScreen.findPreference(
					"chats_immersive_screen");
			dunnoChecked2.setEnabled(false);
			dunnoChecked2.setSummary(newSummary2);
			
			@SuppressWarnings("deprecation")
			Preference dunnoChecked3 = preferenceScreen.findPreference(
					"contacts_immersive_screen");
			dunnoChecked3.setEnabled(false);
			dunnoChecked3.setSummary(newSummary2);
			
			resetPreference("chat_immersive_mode_check", true,
					newSummary2);
			resetPreference("chats_immersive_mode_check", true,
					newSummary2);
			resetPreference("contacts_immersive_mode_check", true,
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
	
	/**
	 * Runs for every write to com.NorviLin_utils while the screen is resumed, including writes by
	 * this class's static setters. refreshPreference re-syncs the entry first; the list branch
	 * repeats its enable logic and handles language; then icon lists; and, unless initialized is
	 * set, keys that need confirmation or a restart.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		Preference prefy = findPreference(key);
		// A key with no entry on this screen, such as pic_dimen written by calcInSampleSize, gives
		// null here, and refreshPreference then only updates the log summary.
		refreshPreference(prefs, findPreference(key));

		if (prefy instanceof ListPreference) {
			ListPreference listpref = (ListPreference) prefy;
			final String entry = listpref.getEntry().toString();
			prefy.setSummary("" + entry);

			// Change the language automatically
			if (listpref.getKey().equals("language_preference")) {
				// setLanguage restarts this activity itself; debugEnabled then ends the process
				// when the user leaves with back.
				setLanguage(getApplicationContext(), this);
				debugEnabled = true;
			} else if (listpref.getKey().equals("chats_gd_bg_odd_mode")) {
				Preference pref = findPreference("chats_gd_bg_odd_color_picker");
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
				Preference showContactsPref = findPreference("chats_elapsed_time_check");
				showContactsPref.setEnabled(false);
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
			// A new app icon updates the launcher alias at once, with failures only logged; a
			// notification-bar colour change asks for confirmation through BackupHelper.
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
		
		// Skipped while removeAppPref holds initialized.
		if (!initialized) {
			try {
				Preference pref2 = findPreference(key);

				if (pref2 != null) {
					// These keys ask for confirmation through BackupHelper.showConfirmDialog
					// unless setReadyFlag has set appliedFlag.
					if (pref2.getKey().equals("square_photo_check")
							|| pref2.getKey().equals("participant_name_line_color_picker")
							|| pref2.getKey().equals("bubble_style_list")
							|| pref2.getKey().equals("custom_wallpaper_check")
							|| pref2.getKey().equals("profile_photo_wallpaper_check")
							|| pref2.getKey().equals("always_online_check")
							|| pref2.getKey().equals("no_light_prefs_theme_check")) {
						if (!appliedFlag) {
							BackupHelper.showConfirmDialog(this);
						}
					}

					if (appliedFlag) {
						if (pref2.getKey().equals("chats_unread_msg_count_color_")) {
							appliedFlag = false;
						}
					}

					// contains() matches anywhere in the key, so every key with chats_ or widget_
					// in it schedules the process exit on back.
					if (pref2.getKey().contains("chats_")
							|| pref2.getKey().contains("widget_")
							|| pref2.getKey().contains("emoji_hide_plus_tab_check")
							|| pref2.getKey().contains("disable_icon_counter_check")) {
						debugEnabled = true;
					}

					// Hour 0 picks string 2131625519; any other value fills string 2131625518 with
					// the hour count.
					if (pref2.getKey().equals("auto_updates_hour_picker")) {
						boolean autoUpdateEnabled = prefs
								.getBoolean("auto_updates_check", false);
						if (autoUpdateEnabled) {
							String toastmsg;
							autoUpdateScheduled = true;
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
							// The listener is removed around this write so saving lastUpdateTime
							// does not call this method again for that key.
							wmpref.unregisterOnSharedPreferenceChangeListener(this);
							editor = wmpref.edit();
							editor.putLong("lastUpdateTime", currentTimeMillis);
							editor.commit();
							wmpref.registerOnSharedPreferenceChangeListener(this);
						}
					}
					
					// Ratio 100 and a preview size above 200 only show a notice; the stored values
					// stay as the user chose them.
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
