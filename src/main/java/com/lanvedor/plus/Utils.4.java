package com.lanvedor.plus;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings.Secure;
import android.util.Log;
import android.widget.TextView;
import com.NorviLin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Preference screen that also serves as a static helper hub. Most getters return fixed resource
 * IDs or preference keys, so callers depend on these exact values.
 */
public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener {
	static String cachedValue;
	private  PreferenceScreen preferenceScreen;
	private static boolean initialized=false;
	BackupHelper helper=new BackupHelper();
	
	public static int getUtilsXML(){
		return 2131034129;}

	/**
	 * The second check runs last, so text matching both strings yields 1, not 2. Text matching
	 * neither yields 0.
	 */
	public static int getStatusColor(Context c, String value){
		int color=0;
		if (value.contains(c.getString(getWRITINGStringID()))) color = 2;
		if (value.contains(c.getString(2131624176))) color = 1;
		return color;
	}

	/**
	 * Recolours only when the text contains the writing string and the typing colour option is on.
	 * Otherwise the view keeps its current colour. An unparseable stored colour makes
	 * Color.parseColor throw.
	 */
	public static void getStatusColorx(Context c, String value, TextView get){
		if (value.contains(c.getString(getWRITINGStringID())))
			if (c.getSharedPreferences("com.NorviLin_utils",0).getBoolean("typing_color_check", false)){
				get.setTextColor(Color.parseColor(c.getSharedPreferences("com.NorviLin_utils",0).getString("typing_color_picker", "#FFFFFF")));
			}
	}

	// Maps the chosen bubble style to its drawable resource
	public static int getTopBubbleArrayValue(Context c){
		// Integer.parseInt throws if the stored value is not numeric. The if chain is order-safe
		// because every assigned ID is far above 9, so no later branch matches again. Any value
		// outside 0 to 9 is returned unchanged as if it were a resource ID.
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
	/**
	 * Same index-to-drawable mapping as the bubble getter above, for the focused variant. The
	 * index must stay in step with it.
	 */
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
	/**
	 * Same index scheme, overlay variant. Keep all four tables aligned when adding a style.
	 */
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
	/**
	 * Pressed-state counterpart of the overlay table; it uses the same index.
	 */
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
	 * Mode 0 is off, 1 is always, 2 is only while Wi-Fi is connected. Any other value returns
	 * false.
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
	 * Only group IDs contain "-", so this picks the group or the contact setting.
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
	private static Bitmap loadContactAvatar(Context context) {
		Bitmap Im = null;
		// Falls back to the string "null" when no contact name is stored.
		String contact_name = Utils.getUtilsPrefString(context, "contact_name");
		try {
			Im = loadAvatar(context, contact_name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Im;
	}
	private static Bitmap loadAvatar(Context context, String contact_name) {
		boolean fl = false;

		Bitmap bit = null;
		File m;
		
		File appDir = context.getFilesDir();
		// Avatars are read from app-private storage as <name>.j.
		m = new File(appDir.getAbsolutePath() + "/Avatars", contact_name + ".j");

		// Local avatar file
		fl = m.exists();

		// When set, the phone's contact picture wins over a local avatar file, except for "me",
		// which always uses the local file.
		boolean loPhoneFl = Utils.getBoolValuefromKey(context, "chat_phone_pic_check");

		try {
			// Local avatar file, unless the phone's contact picture is preferred
			if (fl && !loPhoneFl || contact_name == "me") {
				bit = BitmapFactory.decodeFile(m.getAbsolutePath());
			}
			else bit = null;
			if ((!fl || loPhoneFl) && contact_name != "me") {
				bit = getContactPhoto(context, contact_name);
			}
			// Reads from the second preference file with default 0. Any non-negative size triggers
			// scaling.
			int rad = Utils.getUtilsPrefInt(context, "pic_chat_size_picker");
			if (rad >= 0) {
				if (fl && !loPhoneFl || contact_name == "me"){
					bit = Bitmap.createScaledBitmap(bit, rad, rad, true);
				}
				if ((!fl || loPhoneFl) && contact_name != "me") {
					int photoWidth=bit.getWidth();
					int photoHeight=bit.getHeight();
					// Center-crop scale: the larger ratio makes both axes cover the square. For
					// example, a 200x100 photo with rad 50 gives max(0.25, 0.5) = 0.5, so it
					// becomes 100x50.
					float scaleFactor = Math.max(rad / (float)photoWidth, rad / (float)photoHeight);

// The resizer only guarantees crop of one of its axis to fit on the target
// We use a temporary canvas to generate a bitmap with both axes correctly cropped
					Bitmap inputPhotoScaledBitmap = bit;
					float postScaleWidth = photoWidth * scaleFactor;
					float postScaleHeight = photoHeight * scaleFactor;
					// Negative offsets center the overflow off-canvas. In the example, left = (50
					// - 100) / 2 = -25 and top = 0, so 25 px is trimmed from each side.
					float left = (rad - postScaleWidth) / 2;
					float top = (rad - postScaleHeight) / 2;
					RectF targetRect = new RectF(left, top, left + postScaleWidth, top + postScaleHeight);
					// RGB_565 has no alpha, so any transparency in the photo is lost before
					// rounding.
					Bitmap finalBitmap = Bitmap.createBitmap(rad, rad, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(finalBitmap);
					canvas.drawBitmap(inputPhotoScaledBitmap, null, targetRect, null);
					bit = finalBitmap;
				}
			}
			bit = getRoundedBitmap(context, bit);
		}
		catch (NullPointerException npx) {
			Log.e("getIB ERROR:","" + npx);
			bit=null;
		}
		catch (OutOfMemoryError oom) {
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
	public static String getUtilsPrefString(){
		return "com.NorviLin_utils";}

	/**
	 * getUtilsPref* helpers share one preference file, except getUtilsPrefInt below.
	 */
	public static boolean getUtilsPrefBoolean(Context context , String key ){
		SharedPreferences prefs = context.getSharedPreferences(getUtilsPrefString(), 0);
		return prefs.getBoolean(key,false);
	}
	public static String getUtilsPrefString(Context context , String key){
		SharedPreferences prefs = context.getSharedPreferences(getUtilsPrefString(), 0);
		// Default is the literal string "null", not a null reference.
		return prefs.getString(key, "null");
	}
	public static int getUtilsPrefInt(Context context , String key){
		// Ints come from a different file than the other getUtilsPref* helpers, so keys written to
		// the utils file are not seen here.
		SharedPreferences prefs = context.getSharedPreferences("com.NorviLin_gb", 0);
		return prefs.getInt(key, 0);
	}

	public static String getStatusCopyString(Context context) {
		String ret=context.getString(2131625856);
		return ret;
	}

	/**
	 * One-shot flag: reading it as true clears it, so only the first caller after a set sees true.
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
	 * Builds a descriptive version string: name-language, APK size, and, only when the second
	 * package is installed, its version, stored IDs, the device ID and the store app version.
	 */
	public static String getVersionStringID(Context context) {
		String csname = context.getString(2131625339);
		String localel= Locale.getDefault().getLanguage().toString();
		csname+="-"+localel;

		File sourceFile2,sourceFile3;
		Long topfordate=0L;
		// Any failure stops appending but keeps what was built, so the result may be partial.
		try {
			sourceFile2 = new File(getApkPath(context, context.getPackageName()));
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
	 * One-line dump of selected settings. Note that image_size_ratio_picker is read through
	 * getUtilsPrefInt, which uses the second preference file.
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
	 * Only keys containing "picker" are looked up. All others return defValue without touching
	 * preferences.
	 */
	public static int getSizePref(Context mcontext, String key, int defValue){
		SharedPreferences prefs = null;
			if (key.contains("picker")) {
				prefs = mcontext.getSharedPreferences("com.NorviLin_utils", 0);
				return prefs.getInt(key, defValue);
			}
			else
				return defValue;
	}

	// Opens the saved profile picture of the given contact if it exists, else returns the given stream
	public static FileInputStream getProfilePicPath(Context context, FileInputStream stream, String name) {
		// If the file is absent or cannot be opened, the passed-in stream is returned unchanged.
		File picFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
				"/WhatsApp/Profile Pictures/" + name + ".jpg");
		try {
			if (picFile.exists()) {
				stream = new FileInputStream(picFile.getAbsoluteFile());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Opening an existing file this way truncates it. A missing file leaves the passed-in stream
	 * as is.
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
			if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				return 2;
			}
			if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
				return 1;
			}
		} catch (NullPointerException e) {
			return type;
		} catch (Exception e) {}
		return 0;
	}

}
