/*
 * Static hooks that the app's screens call: resource lookup by name, several private preference
 * files, toasts, file copy and delete on external storage, message-store queries, fonts, and view
 * tinting from paired colour settings. Most state lives in preference files that are read afresh
 * on every call. Besides public static fields that callers set, the in-memory state is the
 * status-sender map, which y fills before getHideStatus can answer, and the font cache. Colour
 * hooks fall back to the caller's value, or do nothing, while a switch is off, so the app's looks
 * only change once a user turns a setting on.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.MessageAcker;
import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.gb.Themes.DownloadTask;
import com.lanvedor.plus.ContactNameLookup;
import com.lanvedor.util.Log;
import com.lanvedor.voipcalling.VoipActivityV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The mod core: resources by name, the mod preferences ({@link #PREFS}, the file that the GB
 * preference screens write through {@link #SetShared}), toasts, fonts, contact names, the
 * per-chat privacy switches and the colour hooks that the app's screens call. Colour settings
 * come in pairs: "X_check" switches a colour on, "X_picker" holds it.
 */
public final class GB {
    /**
     * This name is also the XML file name that loadThemeXml copies over under shared_prefs, so a
     * downloaded theme replaces every mod setting at once.
     */
    public static final String PREFS = "com.NorviLin_gb";
    /** Per-contact privacy switches ("use_privacy_jid_<jid>", "hide_status_view_<jid>"). */
    public static final String PRIVACY = "GBMods_Privacy";
    /** Chat states set by {@link #v}: 1 = hidden behind the pattern lock. */
    public static final String HIDDEN_CHATS = "GBMods_HiddenChats";

    /** Gate of the mod's behaviour: every feature checks it against "GB". */
    public static String IsGB = "GB";
    public static String NewThemeStr = "new";
    /** Translate API keys: none is shipped, so a translation ends in the task's error path. */
    public static String TranslateID = "";
    public static String TranslateID2 = "";

    /**
     * These are plain resource ids held in mutable static fields; downloadFile and loadThemeWP
     * show done and errorbackup as toasts.
     */
    public static int done = R.string.done;
    public static int done_translate = R.string.done_translate;
    public static int download = R.string.download;
    public static int errorbackup = R.string.errorbackup;
    public static int group_sort_by = R.string.group_sort_by;
    public static int group_sort_by_2 = R.string.group_sort_by_2;
    public static int group_sort_by_3 = R.string.group_sort_by_3;
    public static int ic_action_sort = R.drawable.ic_action_sort;
    public static int launcher_app_name = R.string.app_name;
    public static int msg_to_Groups_toast = R.string.msg_to_Groups_toast;

    /** Set when a changed setting needs a restart to show. */
    public static boolean isrestart;
    public static Activity GBActivity;
    /** The contact whose per-contact screen is open. */
    public static Jid object_jid;
    public static boolean g_3;
    /** Index of the status being played. */
    public static int S;
    /** The chat screen, by name: it opens a message that a GB list picked. */
    public static final String openMessageTarget = "com.NorviLin.Conversation";

    /**
     * Maps a status row id to the jid whose statuses were loaded. y writes it and getHideStatus
     * reads it, and both lock on the map itself because a HashMap has no locking of its own.
     */
    private static final Map<Long, String> statusSenders = new HashMap<>();
    /**
     * Holds only fonts that loaded successfully; a file name that failed never gets an entry.
     */
    private static final Map<String, Typeface> fonts = new HashMap<>();

    private GB() {
    }

    /**
     * Every helper that takes no Context goes through this, so AppComponent.instance must be set
     * before any of them is called.
     */
    private static Context app() {
        return AppComponent.instance.context;
    }

    /**
     * Android keeps one SharedPreferences instance per file name in a process, so fetching it by
     * name on each call reads the cached values rather than the disk.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- resources by name

    public static int getID(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource matches; getString(name, context) passes that 0
        // on, and Context.getString throws for an id of 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getid(String name, Context context) {
        return getID(name, "id", context);
    }

    public static int getlayout(String name, Context context) {
        return getID(name, "layout", context);
    }

    public static int getstr(String name) {
        return getID(name, "string", app());
    }

    public static String getString(String name, Context context) {
        return context.getString(getID(name, "string", context));
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static int restore_error_msg0() {
        return R.string.restore_error_msg0;
    }

    public static int restore_from_sd() {
        return R.string.restore_from_sd;
    }

    public static int restore_ok_msg() {
        return R.string.restore_ok_msg;
    }

    public static int conversation_contact_online() {
        return R.string.conversation_contact_online;
    }

    public static int abc_action_bar_default_height_material() {
        return R.dimen.abc_action_bar_default_height_material;
    }

    public static String error_load_wallpaper() {
        return app().getString(R.string.error_load_wallpaper);
    }

    // ---- mod preferences

    /** A "_picker" key stands for its "_check" switch, as in ColorSelectorPreference. */
    public static boolean getBool(Context context, String key) {
        // For example, getBool(ctx, "quoted_bg_color_picker") reads "quoted_bg_color_check". Keys
        // without the suffix are read unchanged, and a missing key reads as false.
        return prefs(context).getBoolean(key.endsWith("_picker") ? key.replace("_picker", "_check") : key, false);
    }

    public static int getIntfromKey(Context context, String key) {
        // An unset picker reads as opaque black, so the colour helpers read it only after the
        // matching switch is on.
        return prefs(context).getInt(key, Color.BLACK);
    }

    public static boolean getBoolean(Context context, String key) {
        // Unlike getBool, this reads the key exactly as given, with no "_picker" to "_check"
        // mapping.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * This and the aliases below forward to getBoolean or putBoolean and work on the same PREFS
     * file.
     */
    public static boolean getPrefBoolean(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static boolean getGBPrefBool(Context context, String key) {
        return getBoolean(context, key);
    }

    /**
     * The argument order is key, value, context, unlike putBoolean.
     */
    public static void SetGBPrefbool(String key, boolean value, Context context) {
        putBoolean(context, key, value);
    }

    public static String getShPString2(Context context, String key) {
        // The default is the empty string, which chosenFont treats as no font chosen.
        return prefs(context).getString(key, "");
    }

    /** Points a preference screen at the mod preferences. */
    public static void SetShared(PreferenceManager manager) {
        SetSharedPrivacy(manager, PREFS);
    }

    public static void SetSharedPrivacy(PreferenceManager manager, String name) {
        // Preferences bind to this name when they are inflated, so it must be set before the
        // screen loads its XML.
        manager.setSharedPreferencesName(name);
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
    }

    /** The per-contact auto-download switch "<prefix>_<jid>". */
    public static boolean getJidBoolean(String prefix, String jid) {
        // Reads a separate file; for example, prefix "image" with jid "x" reads the key "image_x",
        // and an unset key gives false.
        return app().getSharedPreferences("GBMods_DownloadManager", Context.MODE_PRIVATE).getBoolean(prefix + "_" + jid, false);
    }

    /** The chat lock switch that PasscodeLockActivity sets. */
    public static boolean getjL(Context context) {
        return getBoolean(context, "chat_lock");
    }

    public static void setBoolL(Context context, boolean on) {
        putBoolean(context, "chat_lock", on);
    }

    /** Turns off every per-contact switch listed in prefs and shows the emptied list. */
    public static void disableAllCustomChats(SharedPreferences prefs, Activity activity) {
        // All edits go into one editor and one apply. Matching keys are set to false, not removed,
        // and any key that contains "use_privacy_jid" anywhere counts.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.contains("use_privacy_jid")) editor.putBoolean(key, false);
        }
        editor.apply();
        // Recreating the activity rebuilds the list from the edited values, which apply has
        // already put in memory.
        activity.recreate();
    }

    /** Records the per-contact notification switch that the jid's notification screen toggles. */
    public static void setKeyCall2(Preference preference, Activity jidSettings) {
        // Anything other than an on/off preference is ignored.
        if (!(preference instanceof TwoStatePreference)) return;
        String jid = jidSettings.getIntent().getStringExtra("jid");
        // The stored value is the inverse of isChecked at the moment of the call; a missing "jid"
        // extra gives the key "jid_use_custom_null".
        jidSettings.getSharedPreferences("custom_notify", Context.MODE_PRIVATE).edit()
                .putBoolean("jid_use_custom_" + jid, !((TwoStatePreference) preference).isChecked()).apply();
    }

    // ---- hidden chats and status privacy

    /** Sets a chat's state: 1 hides it behind the pattern lock, 0 shows it again. */
    public static void v(int state, String jid) {
        SharedPreferences.Editor editor = app().getSharedPreferences(HIDDEN_CHATS, Context.MODE_PRIVATE).edit();
        // State 0 removes the key rather than storing 0, so the file holds only non-zero states
        // and getJidStatus's default of 0 covers every shown chat.
        if (state == 0) editor.remove(jid);
        else editor.putInt(jid, state);
        editor.apply();
        Log.i("gb/chat-state " + jid + " " + state);
    }

    public static int getJidStatus(String jid) {
        // A chat that was never set, or was reset with state 0, reads 0.
        return app().getSharedPreferences(HIDDEN_CHATS, Context.MODE_PRIVATE).getInt(jid, 0);
    }

    /** Remembers whose statuses were loaded, so {@link #getHideStatus} can answer by row id. */
    public static void y(List<Message2> messages, String jid) {
        synchronized (statusSenders) {
            // A row id listed in a later call overwrites the earlier one, so the most recent jid
            // for that row wins.
            for (Message2 m : messages) statusSenders.put(m.rowId, jid);
        }
    }

    /** True when the sender of the status row asked for no read receipt (see {@link #za}). */
    public static boolean getHideStatus(long rowId) {
        String jid;
        synchronized (statusSenders) {
            jid = statusSenders.get(rowId);
        }
        // A row id that y never recorded gives false, so its status is treated as not hidden.
        return jid != null && isStatusViewHidden(jid);
    }

    private static boolean isStatusViewHidden(String jid) {
        return app().getSharedPreferences(PRIVACY, Context.MODE_PRIVATE).getBoolean("hide_status_view_" + jid, false);
    }

    /** Title of the status menu item that toggles the switch. */
    public static CharSequence g(StringResources strings, String jid) {
        // The title names the action, which is the opposite of the current state: a hidden sender
        // shows the "show" text.
        return strings.getString(isStatusViewHidden(jid) ? R.string.gb_status_view_show : R.string.gb_status_view_hide);
    }

    public static void za(Activity activity, String jid) {
        // Reads the current switch and writes its inverse; the toast then reports the new state.
        boolean hide = !isStatusViewHidden(jid);
        activity.getSharedPreferences(PRIVACY, Context.MODE_PRIVATE).edit().putBoolean("hide_status_view_" + jid, hide).apply();
        Toast.makeText(activity, hide ? R.string.gb_status_view_hidden : R.string.gb_status_view_shown, Toast.LENGTH_SHORT).show();
    }

    // ---- toasts, language, app

    public static void ShowToast(String text) {
        ShowToast(text, app());
    }

    public static void ShowToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void MakeText(String text) {
        ShowToast(text);
    }

    public static void MakeText(int id) {
        // id must be a string resource id; the toast uses the application context.
        Toast.makeText(app(), id, Toast.LENGTH_SHORT).show();
    }

    /** True when the device speaks Arabic: the mod's screens then show their Arabic texts. */
    public static boolean getLanguage() {
        // Only the language code is compared, so every Arabic region counts.
        return "ar".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        return info != null && info.isConnected();
    }

    public static void StartActivity(Class<?> activity, Context context) {
        Intent intent = new Intent(context, activity);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Schedules the launcher 100 ms ahead and ends the process. */
    public static void Restart() {
        Context context = app();
        // The launch intent is null when the package has no launcher activity; in that case no
        // alarm is set and the process still ends.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so
            // repeated restarts leave only the newest one.
            PendingIntent pending = PendingIntent.getActivity(context, 123456, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
        }
        Log.i("gb/restart");
        // The process ends here and nothing after this call runs; the alarm set above is what
        // brings the app back.
        System.exit(0);
    }

    public static void DialogToApply(final Context context) {
        // Only OK restarts; Cancel leaves the app running, and the changes wait for its next
        // start.
        new AlertDialog.Builder(context)
                .setMessage(R.string.plus_restart)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Restart();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Theme: dark when the mod's "dark_theme" switch is on. Call before super.onCreate. */
    public static void setStyle(Activity activity) {
        // This reads the key with its "_check" suffix through getBoolean; when the switch is off
        // the light theme with a dark action bar is used.
        activity.setTheme(getBoolean(activity, "dark_theme_check") ? R.style.Theme_AppCompat : R.style.Theme_AppCompat_Light_DarkActionBar);
    }

    // ---- files

    /** The mod's folder on external storage. */
    public static String GBWA() {
        return "NorviLin";
    }

    private static File external(String path) {
        // path must start with "/", because it is joined to the folder name with no separator:
        // external("/GBData") gives <storage root>/<GBWA()>/GBData.
        return new File(Environment.getExternalStorageDirectory(), GBWA() + path);
    }

    /** Total bytes and file count of a file or folder tree. */
    public static long[] ConvertFileLong(File file) {
        // Index 0 holds the total bytes and index 1 the file count; folders add to neither.
        long[] sizeAndCount = new long[2];
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable folder, and
        // only a real file adds anything, so a missing path gives {0, 0}.
        if (children == null) {
            if (file.isFile()) {
                sizeAndCount[0] = file.length();
                sizeAndCount[1] = 1;
            }
            return sizeAndCount;
        }
        for (File child : children) {
            long[] sub = ConvertFileLong(child);
            sizeAndCount[0] += sub[0];
            sizeAndCount[1] += sub[1];
        }
        return sizeAndCount;
    }

    public static String ConvertLongFile(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // For example, 5,000,000 bytes gives log ratio 2.22, so exp is 2 and the value is 4.77,
        // printed as "4.8 MB"; values below 1024 skip the log step.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // Locale.US keeps the decimal point a dot whatever the device locale; charAt(exp - 1) maps
        // exp 1 to K and 2 to M.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean DeleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a folder that is not empty; a child
            // that fails is ignored.
            for (File child : children) DeleteDirectory(child);
        }
        // The result tells only whether this top item was deleted.
        return file.delete();
    }

    public static void DeleteDirectory2(File file) {
        DeleteDirectory(file);
    }

    public static void deleteCache(Preference preference) {
        // These four cleaners differ only in the title string shown after cleaning.
        clean(preference, "clean_whatsapp_cache");
    }

    public static void deleteShared(Preference preference) {
        clean(preference, "clean_whatsapp_shared");
    }

    public static void deleteLogs(Preference preference) {
        clean(preference, "clean_whatsapp_logs");
    }

    public static void deletedb(Preference preference) {
        clean(preference, "clean_whatsapp_databases");
    }

    /** Empties the folder named by the preference's summary and shows its new size. */
    private static void clean(Preference preference, String title) {
        // The summary must hold the folder's path; a null summary becomes the path "null". The
        // folder itself stays, and only its contents are deleted.
        File dir = new File(String.valueOf(preference.getSummary()));
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) DeleteDirectory(child);
        }
        Log.i("gb/clean " + dir);
        // The size is measured again after deleting, so the title shows whatever could not be
        // removed; the title string is found by resource name.
        preference.setTitle(getString(title, preference.getContext()) + ": " + ConvertLongFile(ConvertFileLong(dir)[0]));
    }

    /** Copies the app's data folder to the mod's folder on external storage. */
    public static void SavaDataAppToSd(Context context) {
        new GBAsyncTask(context, true, new File(context.getApplicationInfo().dataDir), external("/GBData")).execute();
    }

    /** Saves a status file into the visible statuses folder and lets the gallery see it. */
    public static void downloadFile(Activity activity, File file, String mime) {
        // The copy keeps the source file's name, so saving the same status again overwrites the
        // earlier copy.
        File target = new File(external("/Media/Statuses"), file.getName());
        try {
            copy(file, target);
            // Scanning adds the copy to the media store so galleries list it, using the mime type
            // the caller gave.
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, new String[]{mime}, null);
            Toast.makeText(activity, done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("gb/save-status " + file, e);
            Toast.makeText(activity, errorbackup, Toast.LENGTH_LONG).show();
        }
    }

    private static void copy(File from, File to) throws IOException {
        // The mkdirs result is not checked; if the folder cannot be made, opening the output
        // stream fails with an IOException.
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                // The output closes in an inner finally and the input in an outer one, so the
                // input is closed even if opening or writing the output throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Downloads a theme file ("xml" settings or a wallpaper) into Themes/downloads. */
    public static void StartDownload(Activity activity, String url, String ext, String restart) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(getString("downloading_theme", activity));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be dismissed by the user; it is handed to DownloadTask with ext and
        // restart.
        dialog.setCancelable(false);
        dialog.show();
        new DownloadTask(activity, dialog, ext, restart).execute(url);
    }

    /** Installs a downloaded theme's settings as the mod preferences file. */
    public static void loadThemeXml(Context context) {
        // The downloaded file must carry the same name as the preference file; if it is missing,
        // nothing happens.
        File xml = external("/Themes/downloads/" + PREFS + ".xml");
        if (!xml.exists()) return;
        try {
            // This overwrites the XML on disk; preferences already loaded in this process keep
            // their in-memory values, so the theme shows only after a restart.
            copy(xml, new File(context.getApplicationInfo().dataDir, "shared_prefs/" + PREFS + ".xml"));
        } catch (IOException e) {
            Log.e("gb/theme-xml", e);
        }
    }

    /** Installs a downloaded wallpaper; restart "y" then offers the restart that applies the theme. */
    public static void loadThemeWP(Context context, String restart) {
        // The order sets the priority: jpg, then png, then PNG. The loop stops at the first file
        // that exists, even when its copy fails, and the result is always saved as wallpaper.jpg.
        for (String name : new String[]{"Wallpaper.jpg", "Wallpaper.png", "Wallpaper.PNG"}) {
            File wallpaper = external("/Themes/downloads/" + name);
            if (!wallpaper.exists()) continue;
            try {
                copy(wallpaper, new File(context.getFilesDir(), "wallpaper.jpg"));
            } catch (IOException e) {
                Log.e("gb/theme-wallpaper", e);
            }
            break;
        }
        // The restart is offered whether or not a wallpaper was found; any other value, null
        // included, shows the done toast.
        if ("y".equals(restart)) DialogToApply(context);
        else Toast.makeText(context, done, Toast.LENGTH_SHORT).show();
    }

    // ---- contacts and messages

    /** Display name of the contact with this phone number, or the number when none is known. */
    public static String getContactName(Context context, String phone) {
        // The phone number becomes a jid by appending "@" and USER_SERVER, which is resolved and
        // then looked up; the raw number is shown when no contact matches.
        ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(phone + "@" + JidUtils.USER_SERVER));
        return contact == null ? phone : ContactNames.getInstance().getDisplayName(contact);
    }

    /** Display name of {@link #object_jid}. */
    public static String getContactName() {
        if (object_jid == null) return "";
        ChatEntry2 contact = ContactStore.getInstance().getContact(object_jid);
        // With no contact entry the jid's user part is shown.
        return contact == null ? object_jid.user : ContactNames.getInstance().getDisplayName(contact);
    }

    public static ChatEntry2 getContactForJid(String jid) {
        return ContactStore.getInstance().getContact(JidResolver.getInstance().resolve(jid));
    }

    public static String lookupDisplayName(ContactNameLookup lookup, String[] numbers) {
        return lookup.resolveDisplayName(numbers);
    }

    /** The "contact is online" notice. */
    public static void OnlineContactsDO(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The dialer's call: the app's own call to the number, as the chat's call button starts it. */
    public static void callNumber(Activity activity, String number) {
        Log.i("gb/dialer/call " + number + "@" + JidUtils.USER_SERVER);
        // The jid is built the same way as in getContactName.
        activity.startActivity(VoipActivityV2.createIntent(activity, number + "@" + JidUtils.USER_SERVER, false));
    }

    /** Text messages of a chat that the contact sent: data, timestamp, _id, key_id. */
    public static Cursor queryMessages(SQLiteDatabase db, String jid) {
        return queryTexts(db, jid, "0");
    }

    /** Mode "m": the text messages that I sent in the chat. */
    public static Cursor queryMessagesForModeM(SQLiteDatabase db, String jid) {
        return queryTexts(db, jid, "1");
    }

    private static Cursor queryTexts(SQLiteDatabase db, String jid, String fromMe) {
        // key_from_me is bound as the string "0" or "1". media_wa_type=0 with non-null data keeps
        // only text rows, and results come in ascending _id order; the jid is bound as an argument
        // rather than put into the SQL text.
        return db.rawQuery("SELECT data, timestamp, _id, key_id FROM messages WHERE key_remote_jid=? AND key_from_me=?"
                + " AND media_wa_type=0 AND data IS NOT NULL ORDER BY _id", new String[]{jid, fromMe});
    }

    public static String formatTimestamp(String millis) {
        try {
            // The timestamp arrives as a string column and is shown in the device locale's short
            // date and time style; a value that does not parse, null included, is returned
            // unchanged.
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    /** Opens the chat of the list's "i" extra at the picked message. */
    public static void openMessage(Activity activity, String text, String target, long rowId, String keyId, boolean fromMe) {
        Log.i("gb/open-message " + keyId);
        // The chat jid comes from the launching activity's "i" extra, not from the arguments.
        String jid = activity.getIntent().getStringExtra("i");
        // A hidden chat opens through its pattern (ConfirmPatternActivity goes on to the chat at the message).
        activity.startActivity(new Intent().setClassName(activity, getJidStatus(jid) == 1 ? "com.gb.Pattern.lib.ConfirmPatternActivity" : target)
                .putExtra("jid", jid)
                .putExtra("selected_msg", "open")
                .putExtra(d(true), rowId)
                .putExtra("fMessageKeyId", keyId)
                .putExtra("fMessageFromMe", fromMe));
    }

    /** Intent key of the message that a locked chat opens at. */
    public static String getParcelableExtraKey() {
        return "gb_selected_message";
    }

    /**
     * l and d are short forms that return the same keys as the longer methods.
     */
    public static String l() {
        return getParcelableExtraKey();
    }

    /** Intent key of that message's row id (true) or timestamp (false). */
    public static String getLongExtraKey(boolean rowId) {
        return rowId ? "gb_selected_row_id" : "gb_selected_timestamp";
    }

    public static String d(boolean rowId) {
        return getLongExtraKey(rowId);
    }

    public static void u(String where, String what) {
        Log.i("gb/" + where + " " + what);
    }

    /** Gate of the message viewer: never "null". */
    public static String xy() {
        // This returns whatever IsGB holds at the moment of the call.
        return IsGB;
    }

    /**
     * Anti-revoke: a revoke (edit version 7) that came in leaves the original message in place,
     * still readable; it is only acknowledged so the server stops sending it.
     */
    public static void handleRevoke(Object handler, Object messageStore, Message2 revoke, boolean sendAck) {
        // messageStore must be a MessageStore, or the cast throws; the stored flag in the log
        // shows whether the original is still in the store.
        Log.i("gb/revoke/kept " + revoke.key.remoteJid + " " + revoke.key.id + " stored=" + (((MessageStore) messageStore).getMessageByKey(revoke.key) != null));
        // Nothing here deletes or changes the stored message; the ack is sent only when sendAck is
        // true.
        if (sendAck) MessageAcker.getInstance().ackMessage(revoke);
    }

    /** Video size limit in MiB. */
    public static int VideoSize() {
        // An unset limit reads as 16.
        return prefs(app()).getInt("video_size_limit", 16);
    }

    // ---- colours

    private static int color(Context context, String key, int fallback) {
        // For example, color(ctx, "mention_color", fb) returns the "mention_color_picker" value
        // only while "mention_color_check" is on, and fb otherwise.
        return getBool(context, key + "_check") ? getIntfromKey(context, key + "_picker") : fallback;
    }

    private static void textColor(TextView view, String key) {
        // When the switch is off the view keeps whatever colour it already has; nothing is reset.
        if (getBool(view.getContext(), key + "_check")) view.setTextColor(getIntfromKey(view.getContext(), key + "_picker"));
    }

    private static void background(View view, String key) {
        if (getBool(view.getContext(), key + "_check")) view.setBackgroundColor(getIntfromKey(view.getContext(), key + "_picker"));
    }

    public static void ActionBarColor(Activity activity, ActionBar actionBar) {
        if (getBool(activity, "chats_header_background_check"))
            actionBar.setBackgroundDrawable(new ColorDrawable(getIntfromKey(activity, "chats_header_background_picker")));
    }

    /** Status and navigation bars in the header colour, each channel scaled by shade/255. */
    public static void StatusNavColorContacts(Window window, int shade) {
        Context context = window.getContext();
        // Window.setStatusBarColor exists only from Lollipop on, so older versions return before
        // anything is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !getBool(context, "chats_header_background_check")) return;
        int c = getIntfromKey(context, "chats_header_background_picker");
        // Integer maths on each channel: red 200 with shade 128 gives 25600 / 255 = 100. Alpha is
        // forced to 255, shade 255 keeps the colour and 0 gives black.
        int dark = Color.argb(255, Color.red(c) * shade / 255, Color.green(c) * shade / 255, Color.blue(c) * shade / 255);
        // The window paints the colours set below only when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(dark);
        window.setNavigationBarColor(dark);
    }

    public static void ColorBackContacts(View view) {
        background(view, "contacts_bg_color");
    }

    public static void TextColorGroupContacts(TextView view) {
        textColor(view, "contacts_names_color");
    }

    public static int TextColorGroupContacts(Context context, int fallback) {
        return color(context, "contacts_names_color", fallback);
    }

    public static void TextColorStatusContacts(TextView view) {
        textColor(view, "contacts_status_color");
    }

    public static void TitlenewGroup(Toolbar toolbar) {
        Context context = toolbar.getContext();
        if (!getBool(context, "chats_header_icons_color_check")) return;
        int c = getIntfromKey(context, "chats_header_icons_color_picker");
        // The title and subtitle both take the icon colour.
        toolbar.setTitleTextColor(c);
        toolbar.setSubtitleTextColor(c);
    }

    public static void setColorIconBackContacts(Activity activity, ActionBar actionBar) {
        if (!getBool(activity, "chats_header_icons_color_check")) return;
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // users of the same back arrow.
        Drawable up = activity.getResources().getDrawable(R.drawable.abc_ic_ab_back_material).mutate();
        up.setColorFilter(getIntfromKey(activity, "chats_header_icons_color_picker"), PorterDuff.Mode.SRC_IN);
        actionBar.setHomeAsUpIndicator(up);
    }

    public static void NewGroupButton(ImageView button) {
        Context context = button.getContext();
        // The background is tinted only if the button has one; SRC_ATOP keeps its shape, while
        // SRC_IN on the image tints only the icon's pixels.
        if (getBool(context, "floatingbtn_bg_color_check") && button.getBackground() != null)
            button.getBackground().setColorFilter(getIntfromKey(context, "floatingbtn_bg_color_picker"), PorterDuff.Mode.SRC_ATOP);
        if (getBool(context, "floatingbtn_pencil_color_check"))
            button.setColorFilter(getIntfromKey(context, "floatingbtn_pencil_color_picker"), PorterDuff.Mode.SRC_IN);
    }

    public static MenuItem paintDrawableMenu(Activity activity, MenuItem item, int drawable) {
        // The icon is mutated even when no tint is applied; the item is returned so that calls can
        // be chained.
        Drawable icon = activity.getResources().getDrawable(drawable).mutate();
        if (getBool(activity, "chats_header_icons_color_check"))
            icon.setColorFilter(getIntfromKey(activity, "chats_header_icons_color_picker"), PorterDuff.Mode.SRC_IN);
        return item.setIcon(icon);
    }

    public static void Quoted_Name(TextView view) {
        textColor(view, "quoted_name_color");
    }

    public static int Quoted_Name(Context context, int fallback) {
        return color(context, "quoted_name_color", fallback);
    }

    public static void Quoted_Name(Object binder, TextView view) {
        // The binder argument is not read; this forwards to the view-only form.
        Quoted_Name(view);
    }

    public static int Quoted_Name(Object binder, Object titleView, int fallback) {
        // Both extra arguments are ignored, and the colour is read through the application
        // context.
        return Quoted_Name(app(), fallback);
    }

    public static void Quoted_BG(View view) {
        Context context = view.getContext();
        if (!getBool(context, "quoted_bg_color_check")) return;
        int c = getIntfromKey(context, "quoted_bg_color_picker");
        // An existing background is tinted with SRC_ATOP, which keeps its shape; a view without
        // one gets a flat colour fill.
        if (view.getBackground() != null) view.getBackground().mutate().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        else view.setBackgroundColor(c);
    }

    public static void Quoted_BG(Object binder, View view) {
        Quoted_BG(view);
    }

    /** The quote's side strip: the mod colour when set, else the sender's colour. */
    public static void Quoted_BG2(View strip, int senderColor) {
        // The strip is always painted, with the mod colour or the sender colour passed in.
        strip.setBackgroundColor(color(strip.getContext(), "quoted_strip_color", senderColor));
    }

    public static void Quoted_BG2(Object binder, View strip, int senderColor) {
        Quoted_BG2(strip, senderColor);
    }

    public static void Quoted_Text(TextView view) {
        textColor(view, "quoted_text_color");
    }

    public static void Quoted_Text(Object binder, TextView view) {
        Quoted_Text(view);
    }

    /** Fill of the chats list's unread pill. */
    public static int IconMsgStripColorChats(int fallback) {
        // This reads through the application context because no view is passed.
        return color(app(), "chats_unread_msg_bg_color", fallback);
    }

    /** Colour of mentions in previews. */
    public static int resolveColor(Context context, int fallback) {
        return color(context, "mention_color", fallback);
    }

    /** Emoji size scaled by the mod's percentage setting. */
    public static int EmojiSize(int size) {
        Context context = app();
        // For example, size 25 at 150 percent gives 3750 / 100 = 37, since integer division
        // truncates; a percent of 0 or below leaves the size unchanged.
        int percent = getBool(context, "emoji_size_check") ? prefs(context).getInt("emoji_size_picker", 100) : 100;
        return percent > 0 ? size * percent / 100 : size;
    }

    public static void FixInput(Dialog dialog) {
        // ADJUST_RESIZE shrinks the dialog's window to make room for the keyboard, and
        // STATE_VISIBLE shows the keyboard when the window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // ---- fonts: files that the fonts screen downloads into .Fonts/downloads

    public static void saveFont(String file) {
        // Only the file name is stored; chosenFont turns it into a path through fontFile.
        prefs(app()).edit().putString("gb_font", file).apply();
    }

    /** Where the fonts screen's downloader (dFonts) puts a font file. */
    public static File fontFile(String file) {
        return external("/.Fonts/downloads/" + file);
    }

    /** A font read once is kept; a missing one is looked for again, as the fonts screen may fetch it. */
    private static Typeface font(String file) {
        synchronized (fonts) {
            // Only non-null fonts are stored, so a hit always returns a font.
            if (fonts.containsKey(file)) return fonts.get(file);
            File path = fontFile(file);
            Typeface typeface = null;
            try {
                // Typeface.createFromFile throws a RuntimeException for a file it cannot read;
                // that file is not cached, so it is tried again on the next call.
                if (path.isFile()) typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                Log.w("gb/font unreadable " + path);
            }
            if (typeface != null) fonts.put(file, typeface);
            return typeface;
        }
    }

    private static Typeface chosenFont(Context context) {
        String file = getShPString2(context, "gb_font");
        // The empty string and "default.ttf" both mean no custom font, and null leaves each view's
        // own typeface in place.
        return file.isEmpty() || "default.ttf".equals(file) ? null : font(file);
    }

    public static void setFont(TextView view, String file) {
        Typeface typeface = font(file);
        // An unknown or unreadable file leaves the view unchanged.
        if (typeface != null) view.setTypeface(typeface);
    }

    public static void styleTextView(TextView view) {
        Typeface typeface = chosenFont(view.getContext());
        if (typeface != null) view.setTypeface(typeface);
    }

    public static void setTypeface(TextView view, Typeface typeface, int style) {
        Typeface chosen = chosenFont(view.getContext());
        // The caller's style is applied to the chosen font; when no font is chosen, the caller's
        // own typeface is used with that style.
        view.setTypeface(chosen != null ? chosen : typeface, style);
    }
}
