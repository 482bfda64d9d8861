package com.lanvedor.plus;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.NorviLin.R;
import com.NorviLin.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener {
    private static boolean debugEnabled;
    private static boolean appliedFlag = false;
    private static boolean initialized = false;
    private PreferenceScreen preferenceScreen;
    BackupHelper helper = new BackupHelper();

    public static void clickBackOnChats(Activity activity, int i) {
        int i1 = 0;
        // Both conditions are combined with a bitwise AND on ints, so both sides are always
        // evaluated. Home on API levels above 10 opens Settings.
        if (((i == android.R.id.home ? 1 : 0) & (Build.VERSION.SDK_INT > 10 ? 1 : 0)) != 0) {
            activity.startActivity(new Intent(activity, Settings.class));
        }
        // The slide transition is applied only when stock animations are not chosen and the
        // language is not Hebrew.
        if (((getBoolValuefromKey(activity, "stock_animations_check") ? 0 : 1) & (!isHebrew() ? 1 : i1)) != 0) {
            activity.overridePendingTransition(getSlideInLeftAnimID(), getSlideOutRightAnimID());
        }
    }

    public static String getContactName(Context context, String number) {
        String name = null;
        String[] projection = {"display_name", "_id"};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // Only the first matching contact is used. The result is null when the lookup returns
            // no cursor or no rows.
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

    static boolean isNetworkAvailable(Utils utils) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) utils.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // There is no active network info when every network is down, so a null result counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static CharSequence delContact(CharSequence sequence) {
        try {
            int length = sequence != null ? sequence.length() : 0;
            if (sequence != null && length > 0) {
                int indexOf = sequence.toString().indexOf(":");
                // Cuts everything up to the colon plus the one character after it, so "Bob: hi"
                // becomes "hi". The text is kept when there is no colon or nothing follows that
                // pair; null and empty input come back unchanged.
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

    public static void displayToast(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void displayUIToast(Activity activity, String message, int duration, int gravity) {
        // Posting to the UI thread lets callers on background threads show a toast.
        activity.runOnUiThread(new ToastRunnable(activity, message, duration, gravity));
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getResources().getString(2131625355), 0).versionName;
            // Takes the part after the last dot of versionName, so "2.18.100" gives 100. Any
            // failure, including a non-numeric tail or a missing package, yields 0.
            versionCode = Integer.parseInt(versionName.substring(versionName.lastIndexOf(".") + 1));
        } catch (Exception e) {}
        return versionCode;
    }

    final void updateLogSummary() {
        File file = new File(Environment.getExternalStorageDirectory()
                + "/WhatsApp/PLUS/DataApp//files/Logs/whatsapp.log");
        if (file.exists()) {
            Date date = new Date(file.lastModified());
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Shows the log file's last modified time in the summary; when the file is absent the
            // summary is left as it was.
            findPreference("save_whatsapp_pref_file").setSummary(getString(2131624886, format.format(date)));
        }
    }

    static void openUrl(Context context, String url) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    static void showInputDialog(Utils utils) {
        View view = LayoutInflater.from(utils).inflate(2130903245, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(utils);
        builder.setView(view);
        EditText text = (EditText) view.findViewById(2131428192);
        builder.setCancelable(false).setPositiveButton(2131624636, new InputDialogOkListener(utils, text))
                .setNegativeButton(R.plurals.subject_reach_limit, new InputDialogCancelListener(utils));
        AlertDialog dialog = builder.create();
        // Showing a dialog for a finishing activity can fail on a dead window, so it is skipped
        // then.
        if (!utils.isFinishing()) {
            dialog.show();
        }
    }

    // Builds a short "1h5m" / "5m12s" style text for times under a day.
    public static String elapsedTime(Context context, long startTime, String text) {
        if (context.toString().contains("Conversations") ? getUtilsPrefBoolean(context, "chats_elapsed_time_check")
                : getUtilsPrefBoolean(context, "elapsed_time_check")) {
            long elapsed = System.currentTimeMillis() - startTime;
            String format2 = String.format("%%0%dd", Integer.valueOf(2));
            long seconds = elapsed / 1000L;
            String secondsText = new StringBuilder(String.valueOf(String.format(format2, Long.valueOf(seconds % 60L)))).append("s")
                    .toString();
            String minutesText = String.format(format2, Long.valueOf(seconds % 3600L / 60L));
            String hoursText = String.format(String.format("%%0%dd", Integer.valueOf(1)), Long.valueOf(seconds / 3600L));
            if (Integer.parseInt(hoursText) <= 23) {
                String hoursPart;
                if (Integer.parseInt(hoursText) > 0) {
                    secondsText = "";
                    hoursPart = new StringBuilder(String.valueOf(hoursText)).append("h").toString();
                } else {
                    hoursPart = "";
                }
                String minutesPart;
                // A minutes value of "00" is left out entirely, so 3,605,000 ms yields "1h" with
                // no minutes part.
                if (minutesText.contains("00")) {
                    minutesPart = "";
                } else {
                    minutesPart = new StringBuilder(String.valueOf(minutesText)).append("m").toString();
                }
                // Strips the leading zero of a two-digit minutes part, turning "05m" into "5m";
                // "15m" is kept as is.
                String trimmed = minutesPart.length() > 0 && minutesPart.substring(0, 1).contains("0") ? minutesPart.substring(1, 3) : minutesPart;
                text = context.getString(2131232973,
                        new StringBuilder(String.valueOf(hoursPart)).append(trimmed).append(secondsText).toString());
            }
        }
        return text;
    }

    static String getPackagePrefString(Context context, String key) {
        String value = "";
        try {
            // Returns "n" when the key is missing and "" when the package cannot be found, so
            // callers can tell the two cases apart.
            value = context.createPackageContext(context.getResources().getString(2131625355), 0)
                    .getSharedPreferences("PREFL", 0).getString(key, "n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Not data shared", e.toString());
        }
        return value;
    }

    private void initPrefs() {
        setUtilsDefaultPrefs(getApplicationContext());
        try {
            // A failure to update the icon is only logged, so the confirm dialog below still
            // appears.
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
            String publicSourceDir = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getResources().getString(2131625355), 0).publicSourceDir;
            // Swaps the APK extension for ".odex", so "/data/app/x.apk" is checked as
            // "/data/app/x.odex".
            String odexPath = new StringBuilder(String.valueOf(publicSourceDir.substring(0, publicSourceDir.lastIndexOf("."))))
                    .append(".odex").toString();
            if (new File(odexPath).exists()) {
                exists = true;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return exists;
    }

    static File getSavedPrefFile() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()
                .getAbsolutePath())).append("/WhatsApp/PLUS/saved_pref").toString());
        // The saved preference file always sits under the fixed saved_pref folder on external
        // storage.
        return new File(file, "com.NorviLin_utils.xml");
    }

    static String getDonationPrefString(Context context, String key) {
        String value = "";
        try {
            // Same "n" versus "" convention as getPackagePrefString.
            value = context.createPackageContext("es.donation", 0).getSharedPreferences("PREFL", 0).getString(key, "n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Not data shared", e.toString());
        }
        return value;
    }

    private static void removeAppPref(Context context) {
        // The flag is raised for the length of the synchronous commit and cleared right after, so
        // it is true only while the key is being removed.
        initialized = true;
        SharedPreferences.Editor editor = context.getSharedPreferences(getAppPrefString(), 0).edit();
        editor.remove(context.getString(getCStringID()));
        editor.commit();
        initialized = false;
    }

    static void startPrefsTask(Utils utils) {
        PrefsAsyncTask task = new PrefsAsyncTask(utils);
        // From API 11 a plain execute() runs tasks one at a time, so the thread pool executor is
        // used there to let this task run in parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false, true});
        } else {
            task.execute(new Boolean[]{Boolean.valueOf(false), Boolean.valueOf(true)});
        }
    }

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

    public static int getActionBarLogoDrawableID(Context context) {
        return getAppIconValue(context);
    }

    public static int getAppIconValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("appicons_list", "0"));
        // The stored list index selects an entry in the typed array. A stored value that is not a
        // number throws NumberFormatException.
        return context.getResources().obtainTypedArray(R.dimen.abc_dialog_min_width_minor)
                .getResourceId(parseInt, 2130839687);
    }

    public static String getAppList(Context context) {
        isInstalled("com.oasisfeng.greenify", context);
        isInstalled("com.sixamthree.whatswidget.google", context);
        return isInstalled("cc.madkite.freedom", context) ? " freedom" : "";
    }

    public static boolean getAppPrefBoolean(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), 0).getBoolean(key, false);
    }

    public static int getAppPrefInt(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), 0).getInt(key, 0);
    }

    public static String getAppPrefString() {
        return "com.NorviLin_preferences";
    }

    public static String getAppPrefString(Context context, String key) {
        return context.getSharedPreferences(getAppPrefString(), 0).getString(key, "");
    }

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

    public static int getArrayValue(Context context) {
        // Same index lookup as getAppIconValue, for the notification bar colours.
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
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

    public static int getBodyBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("bubble_style_list", "0"));
        // Indices 0 to 9 map to fixed drawables. The mapped ids are far above 9, so no later check
        // can match again; any other index is returned as the raw number. A non-numeric stored
        // value throws NumberFormatException.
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
        return parseInt == 9 ? 2130839864 : parseInt;
    }

    public static int getBodyFocusBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("bubble_style_list", "0"));
        // Same index scheme as the body bubble, with the focused drawables; indices outside 0 to 9
        // pass through unchanged.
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

    public static boolean getBoolValuefromKey(Context context, String key) {
        return context.getSharedPreferences("com.NorviLin_utils", 0).getBoolean(key, false);
    }

    public static int getBottomBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("bubble_style_list", "0"));
        // Same index scheme as the body bubble, for the bottom drawables; indices outside 0 to 9
        // pass through unchanged.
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

    public static int getBottomFocusBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("bubble_style_list", "0"));
        // Same index scheme, for the focused bottom drawables.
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

    public static Drawable getCheck(Context context) {
        Drawable drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
        // Uses the second logo when the flag preference is set, otherwise the logo chosen from the
        // icon list.
        return Boolean.valueOf(getAppPrefBoolean(context, context.getString(2131625287))).booleanValue()
                ? context.getResources().getDrawable(getActionBarLogo2DrawableID()) : drawable;
    }

    public static Drawable getCheck2(Context context, String name) {
        Drawable drawable;
        if (containsSecretCode(name)) {
            drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            if (Boolean.valueOf(getAppPrefBoolean(context, context.getString(getCStringID())))) {
                drawable = context.getResources().getDrawable(getActionBarLogo2DrawableID());
            }
        } else {
            drawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            // A name that fails the check also clears the stored preference, so the alternate logo
            // is not shown afterwards.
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

    public static int getCompressValue(Context context) {
        int compress = 50;
        if (getBoolValuefromKey(context, "image_original_size_check")) {
            int utilsPrefInt = getUtilsPrefInt(context, "image_size_ratio_picker");
            if (utilsPrefInt >= 5) {
                // Worked example: a ratio of 100 gives 96, 90 gives 91, 80 gives 100, and 60 gives
                // 80. Ratios below 5, or the original-size option being off, keep the default of
                // 50.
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

    public static int getDateBubbleArrayValue(Context context) {
        int parseInt = Integer.parseInt(context.getSharedPreferences("com.NorviLin_utils", 0)
                .getString("bubble_style_list", "0"));
        // Same index scheme, for the date bubble drawables.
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
}
