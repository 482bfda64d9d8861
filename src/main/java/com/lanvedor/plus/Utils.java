package com.lanvedor.plus;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.widget.ImageView;
import android.widget.Toast;
import com.actionbarsherlock.app.ActionBar;

import java.io.File;

public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    Toast toast;

	private static boolean	isXPosedInstalled;
	
    private static boolean initialized = false;

	private PreferenceScreen preferenceScreen;
	private static boolean	appliedFlag	= false;

	BackupHelper helper = new BackupHelper();
	
	boolean autoUpdateScheduled;
	static String cachedValue;
	
	/**
	 * Reads two hex digits per output byte, high nibble first, so the input length must be even.
	 * Example: "1fA0" gives {0x1F, (byte) 0xA0}; upper and lower case digits both work.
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
	 * Toasts can only be shown from the UI thread, so the work is posted there and this may be
	 * called from any thread.
	 */
	public static void UIToast(final Activity mActivity, final String message)
	{
		mActivity.runOnUiThread(new ToastRunnable2(mActivity, message));
	} 

	// Deletes every file in dir except message store backups and returns the number of bytes freed.
	static long deleteDirectoryFiles(File dir) {
		long deleted = 0L;

		if (dir == null || !dir.isDirectory()) return deleted;

		String[] files = dir.list();

		if (files == null) return deleted;

		for (int i = 0; i < files.length; i++) {
			final File f = new File(dir, files[i]);
			cachedValue = f.getName();
			if (!cachedValue.contains("msgstore.db.crypt")) {
				// The size is read before the delete because a deleted file reports a length of 0.
				// The total counts every non-backup file, whether or not its delete succeeds.
				deleted += f.length();
				f.delete();
			}
		}
		return deleted;
	}
	
    /**
     * Rounds the corners of a copy of the bitmap; the input bitmap is not modified. The corner
     * radius is the square_photo_ratio_picker value, used directly in pixels.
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
       // The rounded rect must be drawn before the xfermode is set. SRC_IN then keeps bitmap
       // pixels only where the rect has covered the canvas, so the corners stay transparent.
       c.drawRoundRect(rectD, roundPx, roundPx, paint); // Draw RoundRect by using paint object
       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
       c.drawBitmap(bitmap, rectS, rectS, paint); // Draw the given Bitmap inside RoundRect

       return bmp; // bmp will contain your rounded rect bitmap
    }
	
	
	
	 /**
	  * Builds a plain preference whose click is handled by PreferenceClickListener, which receives
	  * the title and key.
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
	 * Walks categories and nested screens recursively, so every leaf preference is refreshed
	 * however deeply it is nested.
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
	 * A checked *_photo_size_check or disable_clean_checking_check disables its matching picker.
	 * Unchecking it enables the picker again and restores its summary.
	 */
	private void updatePhotoSizePrefs(SharedPreferences sharedPreferences, String key) {
 		Preference pref = findPreference(key);		  
       
		 if (pref.getKey().equals("chat_photo_size_check") && sharedPreferences.getBoolean(key, false)){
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
     * When the URI resolves to no ringtone, the previous summary is left unchanged.
     */
    private void setRingtoneSummary(RingtonePreference pref, Uri ringtoneUri) {
            final Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

            if (ringtone != null) {
                    pref.setSummary(ringtone.getTitle(this));
            }
    }

	/**
	 * Shows each folder's entry count and byte total before anything is deleted. The dialog is not
	 * shown while the activity is finishing, because a dialog on a finishing activity cannot be
	 * attached to a window.
	 */
	static void showClearDataDialog(Utils utils) {
		File logsDir = new File(utils.getFilesDir() + "/Logs");
		File databasesDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");
		File cacheDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/cache");
		File downloadsDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/PLUS/downloads");
		long[] logsStats = getDirectoryStats(logsDir);
		long[] databasesStats = getDirectoryStats(databasesDir);
		long[] cacheStats = getDirectoryStats(cacheDir);
		long[] downloadsStats = getDirectoryStats(downloadsDir);
		// The DATABASES count shown is one less than the number of entries listed.
		String message = "LOGS: " + logsStats[1] + " " + utils.getResources().getString(2131624335) + "(s) " + formatFileSize(logsStats[0])
				+ "\n\nDATABASES: " + (databasesStats[1] - 1L) + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(databasesStats[0]) + "\n\nCACHE: " + cacheStats[1] + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(cacheStats[0]) + "\n\nDOWNLOADS: " + downloadsStats[1] + " " + utils.getResources().getString(2131624335) + "(s) "
				+ formatFileSize(downloadsStats[0]);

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
	 * Stores false for the key and disables the preference. The summary is replaced only when
	 * _bool is true, and the change is written synchronously by commit().
	 */
	private void resetPreference(String pref, Boolean _bool, String summ) {
		final SharedPreferences preferences = getSharedPreferences("com.NorviLin_utils", 0);
        final SharedPreferences.Editor editor = preferences.edit();
        final Preference thisPref = (Preference) findPreference(pref);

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
	   * The size setting is added on top of the intrinsic size as a percentage. Example: a 20x20
	   * emoji with a setting of 50 gets bounds of 30x30, and 0 keeps it at 20x20. Only textDraw's
	   * bounds change.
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
         * Marks the intent as not rebooting, refreshes the launcher icon, then restarts the app.
         */
        public static void applyAndRestart(final Context mContext,Intent finalIntent) {
            
            finalIntent.putExtra("reboot", false);
            updateLauncherIcon(mContext);
            Utils.rebootApp(mContext);
        }

       
	 /**
	  * Uses 1024-based units chosen by log base 1024. Example: 1536 gives unit 1, so the output is
	  * "1.5 Kb"; 5,242,880 gives "5.0 Mb". Values below 1024 are printed as plain bytes.
	  */
	 private static String formatFileSize(long bytes) {
	    	if (bytes < 1024) return bytes + " Bytes";
	        int unit = (int) (Math.log(bytes) / Math.log(1024));
		    String pre = "KMGTPE".charAt(unit - 1) + "";
            return String.format("%.1f %sb", bytes / Math.pow(1024, unit), pre);
        }
	 
	 
	 static void refreshLauncherIcon(Context mContext) {
         updateLauncherIcon(mContext);
     }

	
	private void refreshPreference(SharedPreferences sharedPreferences, Preference preference) {
		
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// The summary shows the selected entry's label, or "null" when nothing is selected.
			preference.setSummary("" + listPreference.getEntry());
			
			if (listPreference.getKey().equals("header_gd_bg_mode")){
            preference = (Preference) findPreference("header_gd_bg_color_picker");
            // A mode value containing "0" disables the matching gradient colour picker; any other
            // value enables it.
            if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }

			if (listPreference.getKey().equals("chats_gd_bg_odd_mode")){
			preference = (Preference) findPreference("chats_gd_bg_odd_color_picker");
             if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("chats_gd_bg_even_mode")){
			preference = (Preference) findPreference("chats_gd_bg_even_color_picker");
             if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("edit_layout_gd_bg_mode")){
			preference = (Preference) findPreference("edit_layout_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("background_gd_bg_mode")){
			preference = (Preference) findPreference("background_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("chats_header_gd_bg_mode")){
			preference = (Preference) findPreference("chats_header_gd_bg_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			if (listPreference.getKey().equals("contacts_gd_bg_odd_mode")){
			preference = (Preference) findPreference("contacts_gd_bg_odd_color_picker");
			if (listPreference.getValue().contains("0"))
			preference.setEnabled(false);
			else
			preference.setEnabled(true);	
            }
			
			 if (listPreference.getKey().equals("contacts_header_gd_bg_mode")){
				  preference = (Preference) findPreference("contacts_header_gd_bg_color_picker");
				  if (listPreference.getValue().contains("0"))
				 preference.setEnabled(false);
				 else
				 preference.setEnabled(true);	
				 }
		  		
			 if (listPreference.getKey().equals("contacts_gd_bg_even_mode")){
		      preference = (Preference) findPreference("contacts_gd_bg_even_color_picker");
			  if (listPreference.getValue().contains("0"))
			  preference.setEnabled(false);
			  else
			  preference.setEnabled(true);	
               }
			
			if (listPreference.getKey().equals("chats_show_contact_status_check_mode")){ 
			 // Elapsed time can only be set when the status mode value is greater than 0. The
			 // value must parse as an integer.
			 preference = (Preference) findPreference("chats_elapsed_time_check");
			 preference.setEnabled(false);
			
             if (Integer.parseInt(listPreference.getValue())>0) 
			 preference.setEnabled(true);
		     }
			 
		}
		
		if (preference instanceof CheckBoxPreference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			// The checkbox state is reloaded from the stored value, with false as the default when
			// the key is absent.
			checkBoxPreference.setChecked(sharedPreferences.getBoolean(preference.getKey(), false));
			
			updateCheckBoxSummary(sharedPreferences, preference.getKey());
			updatePhotoSizePrefs(sharedPreferences, preference.getKey());
			
		}
		if (preference instanceof RingtonePreference) {
            RingtonePreference RingtonePreference = (RingtonePreference) preference;
            this.setRingtoneSummary(RingtonePreference,Uri.parse(sharedPreferences.getString(RingtonePreference.getKey(), "")));
			
		}
        updateLogSummary();
	}

	
	/**
	 * The summary is set to the on or off text only for keys that are not in the list below.
	 * Listed keys keep their own summaries.
	 */
	private void updateCheckBoxSummary(SharedPreferences sharedPreferences, String key) {
		Preference pref = (Preference) findPreference(key);		        
		
		String summ = sharedPreferences.getBoolean(key, false) ? this.getString(2131625171) : this.getString(2131625172);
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

	static void openCustomizedListView(Utils utils) {
		Intent intent = new Intent(utils, CustomizedListView.class);
		intent.setAction("android.intent.action.GET_CONTENT");
		// The request code 8463 tells this activity's result handler which request a result
		// belongs to.
		utils.startActivityForResult(intent, 8463);
		utils.overridePendingTransition(getSlideInRightAnimID(), getSlideOutLeftAnimID());
	}

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private void showToast(String msg) {
		
		if (toast == null)
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);

		toast.setText(msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns only the path; neither the folder nor the file is created here.
	 */
	static File getSavedWallpaperFile() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/PLUS/saved_pref");
		return new File(dir, "com.NorviLin_utils_wallpaper.jpg");
	}

	// [0] = total size of the files except message store backups, [1] = number of entries.
	private static long[] getDirectoryStats(File dir) {
		
		  final long[] stats = new long[2];

		  if (dir == null || !dir.isDirectory()) return stats;

	      String[] files = dir.list();

          if (files == null) return stats;
	      // The count includes every entry, backups included, while the size in [0] excludes the
	      // backups.
	      stats[1] = files.length;
		
	      for (int i = 0; i < files.length; i++) {
	        final File f = new File(dir, files[i]);
	        cachedValue = f.getName();
		    if (!cachedValue.contains("msgstore.db.crypt"))
			stats[0] += f.length();
	     }
	     return stats;
	 }



	 @SuppressWarnings("deprecation")
	private static void saveDeviceInfo(final Context mContext) {
		 // Takes the four characters after the first "v" in the string and strips spaces, so
		 // "v1.23" gives "1.23". The string needs at least four characters after the "v".
		 String pl=mContext.getString(2131625339).substring(mContext.getString(2131625339).indexOf("v")+1, mContext.getString(2131625339).indexOf("v")+5).replaceAll(" ", "");
		 setUtilsPrefString(mContext, "PLUSv", pl);
		 setUtilsPrefString(mContext, "Model", Build.MODEL);
		 setUtilsPrefString(mContext, "Release", Build.VERSION.RELEASE);
		 setUtilsPrefString(mContext, "w_version", mContext.getString(2131625339));
		 // Records the size in bytes of the installed APK.
		 setUtilsPrefString(mContext, "w_l", Long.toString(new File(Utils.getApkPath(mContext, mContext.getPackageName())).length()));
	 }
    
	/**
	 * Each call flips the stored logo flag, sets the action bar icon to match, and refreshes both
	 * widgets. Always returns true.
	 */
	public static boolean toggleActionBarLogo(final Context mContext,final ActionBar mActionBar) {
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
	 * Lowers decode sampling only when original-size images are enabled and the ratio is above 0.
	 * Ratio 100, or a longest side under 2000 px, gives 1; ratios 81-99 give 2; 1-80 give 4.
	 * Example: a 3000 px image at ratio 90 is decoded at half size. The longest side is stored in
	 * pic_dimen on every call.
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
	
	static public void checkContactOnline(Context mContext, String _jabber, final String _toastCase) {
		try {
			if (_jabber.contains(_toastCase) || _jabber == null || _jabber.contains("-")) {
		
		    }	  
		    else {
			final String _lookUp = _jabber.substring(0, _jabber.lastIndexOf("@"));
			
			ContactNameLookup lookup=new ContactNameLookup(mContext);

		    // On API 11 and above the task runs on the thread pool, so lookups run in parallel
		    // instead of one at a time.
		    if (android.os.Build.VERSION.SDK_INT >= 11)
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
}
