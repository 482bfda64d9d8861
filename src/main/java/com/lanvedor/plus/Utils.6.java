package com.lanvedor.plus;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.NorviLin.ContactPicker;
import com.NorviLin.Conversation;
import com.NorviLin.Conversations;
import com.NorviLin.R;
import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.acra.ACRA;

public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    private static boolean active;
    static String currentText;
    private static boolean initialized = false;
    Toast toast;
    boolean autoUpdateScheduled;
    private PreferenceScreen preferenceScreen;
    BackupHelper helper = new BackupHelper();

    public static void paintViewGradient(Context context, View view, String pref_check, String gd_bg_mode) {
        if (getUtilsPrefBoolean(context, pref_check)) {
            // The picker key is derived from the toggle key by naming convention. For example,
            // "x_check" becomes "x_picker".
            int color = getUtilsPrefInt(context, pref_check.replace("_check", "_picker"));
            Drawable defaultColor = new ColorDrawable(color);
            try {
                // The solid color is set first, so the view keeps it when no gradient is returned
                // or gradient creation throws.
                view.setBackgroundDrawable(defaultColor);

                // The gradient keys come from the mode key. For example, "chats_header_gd_bg_mode"
                // gives "chats_header_gd_bg_color_picker".
                Drawable gd_bg = paintGradient(context, color, gd_bg_mode.replace("mode", "color_picker"), gd_bg_mode);
                if (gd_bg != null) {
                    view.setBackgroundDrawable(gd_bg);
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        }
    }

    public static Bitmap phonePicCheck(Context context, Bitmap phonePic) {
        if (!isGroupChat(context) && getBoolValuefromKey(context, "chat_phone_pic_check")) {
            return loadContactAvatar(context);
        }

        return phonePic;
    }

    public static void rebootApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any earlier restart intent that used the same request code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The launch is scheduled 100 ms ahead, before the process exits, so the alarm can restart
        // the app after System.exit.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        WhatsAppWidgetProvider.updatePlusWidget(context);
        WhatsAppWidgetProvider.updateOfficialWidget(context);
        // The widgets are refreshed before exiting, because nothing after this line runs.
        System.exit(0);
    }

    public static void scheduleBackup(Context context) {
        // This sets today at 09:00:00 local time. If that time has already passed, the alarm
        // manager fires the first alarm immediately, then repeats daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent scheduleBackup = new Intent(context, Utils.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means that repeated calls reuse one pending
        // intent. This replaces the schedule instead of stacking alarms.
        PendingIntent serviceBackup = PendingIntent.getService(context, 0, scheduleBackup, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, serviceBackup);
    }

    public static void searchWebImage(Activity a) {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = s.format(new Date());
        // The file name is timestamped to the second, for example WEB-20240101120000.jpg, so two
        // searches in the same second would target the same file.
        String file_name = "WEB-" + format + ".jpg";
        File outFile = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent/" + file_name);

        Intent intent = new Intent("com.NorviLin.intent.action.SEARCH_PHOTO");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + outFile.getAbsolutePath()));
        EditText status = (EditText) a.findViewById(R.layout.my_statuses_row);
        String text = "";

        // The query is empty when that view is absent from the current screen.
        if (status != null) {
            text = status.getText().toString();
        }

        intent.putExtra("query", text);
        // The result comes back to onActivityResult with request code 21.
        a.startActivityForResult(Intent.createChooser(intent , ""), 21);
    }

    public static void setActionbarSubtitleColor(Activity a, Context context, String pref_check) {
        try {
            int resId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
            // If the platform id lookup returns 0, an app resource id is used instead. If
            // findViewById then returns null, the exception is caught and logged.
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

    public static void setAppOnCreate(Application app) {
        Context appContext = app.getApplicationContext();

        // The no-light theme is applied only when immersive mode is off, which matches
        // setChatsOnCreate.
        if (!getBoolValuefromKey(app, "chats_immersive_mode_check")) {
            if (getBoolValuefromKey(app, "no_light_prefs_theme_check")) {
                app.setTheme(getThemeAppNoLightStyleID());
            }
        }

        // Defaults are written before the startup task runs, so the background work sees populated
        // preferences.
        setUtilsDefaultPrefs(appContext); // load default values for all plus settings
        ACRA.init(app);
        StartupTask loadOnStart = new StartupTask(appContext);
        // From API 11, execute() runs tasks serially, so the thread pool is requested explicitly
        // to run in parallel with other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            loadOnStart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadOnStart.execute();
        }
    }

    public static void setAppPrefBoolean(Context context, String key, Boolean bln) {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously and blocks the caller until the
        // write is done.
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, bln);
        editor.commit();
    }

    public static void setAppPrefInt(Context context, String key, int i) {
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, i);
        editor.commit();
    }

    public static void setChatDateColor(Context context, TextView chatDate) {
        try {
            String pref_key = "date_color_check";
            // A nonzero left padding selects the outgoing-date preference. Otherwise the
            // incoming-date preference applies.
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

    public static void setChatEmojiBtnLongClick(Activity a) {
        ImageButton emojiBtn = (ImageButton) a.findViewById(getEmojiPickerID());
        if (emojiBtn != null) {
            // The long-press handler is only attached on the conversation screen.
            if (a instanceof Conversation) {
                View.OnLongClickListener listenerEmoji = new EmojiLongClickListener(a);
                emojiBtn.setOnLongClickListener(listenerEmoji);
            }
        }
    }

    public static void setChatImageBtnClick(Activity a) {
        ImageButton imageBtn = (ImageButton) a.findViewById(getImagePickerID());
        if (imageBtn != null) {
            // On other screens, the image button is hidden rather than left without a handler.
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

    public static void setChatTV(Context context, TextView chatTV, ImageView imgAvatar, String key_jid, View.OnClickListener imageListener) {
        try {
            String pref_key = "left_message_text_color_check";
            // Outgoing rows are told apart from incoming ones by a nonzero left padding. If the
            // row layout's padding changes, the colors and avatars swap sides.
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
                        setParticipantClickListener(context, imgAvatar, key_jid);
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

    public static void setChatTVRTL(Context context, TextView chatTV, ImageView imgAvatar, String key_jid, View.OnClickListener imageListener) {
        try {
            String pref_key = "left_message_text_color_check";
            // In the RTL layout, the padding test uses the right edge, and the color pickers are
            // swapped compared with setChatTV. The "right" branch applies the left picker color,
            // and the other branch applies the right picker color.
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
                        setParticipantClickListener(context, imgAvatar, key_jid);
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

    public static void setChatsOnCreate(Activity a, ActionBar actionBar) {
        // The update check runs when this toggle is unset. The key's stored meaning is inverted
        // relative to its name.
        if (!getUtilsPrefBoolean(a, "auto_updates_check")) { // Check for Updates on start?
            WVersionManager versionManager = new WVersionManager(a);
            versionManager.a();
        }

        AnnouncementDialog announcementDialog = new AnnouncementDialog(a);
        if (announcementDialog.shouldShow()) {
            announcementDialog.createDialog().show();
        }

        if (getBoolValuefromKey(a, "chats_immersive_mode_check")) {
            if (Build.VERSION.SDK_INT >= 19) {
                setNavTransparent(a, true, true);
            }
        } else {
            if (getBoolValuefromKey(a, "no_light_prefs_theme_check")) {
                a.setTheme(getThemeAppNoLightStyleID());
            }
        }

        // The home-as-up control is only enabled on API 11 and above.
        if (Build.VERSION.SDK_INT > 10) {
            if (!getBoolValuefromKey(a, "chats_disable_header_click_check")) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        paintActionBarHeader(a, actionBar, "chats_header_background_color_check", "chats_header_gd_bg_mode");
        setActionbarTitleColor(a, a, "chats_header_title_color_check");
        setActionbarSubtitleColor(a, a, "chats_header_subtitle_color_check");
    }

    public static void setChatsStatusColor(Context context, TextView statusTV) {
        try {
            statusTV.setTextColor(0xff33b5e5);
            boolean pref_android_values = getBoolValuefromKey(context, "chats_status_online_text_color_check");
            if (pref_android_values) {
                String text = statusTV.getText().toString();
                // The default color is applied first, so it stays whenever the toggle is off. The
                // status-text color is only considered when the online toggle is on and the text
                // matches none of the three online strings.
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

    public static Drawable setCheck(Context context) {
        Drawable launcherDrawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
        boolean isShow = getAppPrefBoolean(context, context.getString(getCStringID()));
        // Each call flips the stored flag and persists it. The returned logo reflects the new
        // state.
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

    public static void setFrameLayoutMargin(Context context, View convertView, String key) {
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.layout.emoji_edittext_dialog);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(frameLayout.getLayoutParams());
        int pref_value = getSizePref(context, key, 12);
        // The preference is in dp and is converted to pixels. For example, the default 12 at
        // density 2.0 gives 24 px.
        int scale = (int) (pref_value * context.getResources().getDisplayMetrics().density);
        marginParams.setMargins(scale, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        boolean b = isHebrew();

        // The left margin is skipped for Hebrew, where the layout is mirrored.
        if (!b) {
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    public static Drawable setHideStatus2(Context context, String sc) {
        Drawable launcherDrawable;
        // A matching code toggles the flag. Any other input always resets the flag to false and
        // returns the default logo.
        if (containsSecretCode(sc)) {
            launcherDrawable = context.getResources().getDrawable(getActionBarLogoDrawableID(context));
            boolean isShow = getAppPrefBoolean(context, context.getString(getCStringID()));
            isShow = !isShow;
            setAppPrefBoolean(context, context.getString(getCStringID()), isShow);

            if (isShow) {
                launcherDrawable = context.getResources().getDrawable(getActionBarLogo2DrawableID());
            }

            // These string lookups discard their results and have no effect.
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

    public static void setImageViewSize(Activity a, ImageView imageView, String pref_check) {
        // The stored int is read as a size in dp and scaled to pixels for both width and height.
        int pref_value = getIntColorfromKey(a, pref_check);
        int scale = (int) (pref_value * a.getResources().getDisplayMetrics().density);
        imageView.getLayoutParams().height = scale;
        imageView.getLayoutParams().width = scale;
    }

    public static Intent setLOGIntent(Context context, Intent sendIntent) {
        saveDeviceInfo(context);
        // The preferences are exported before the saved file is attached, so the stream points to
        // fresh content.
        BackupHelper.backupPrefs(context, "com.NorviLin_utils.xml", "com.NorviLin_utils.xml", false);

        Uri uri = Uri.fromFile(getSavedPrefFile());
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        return sendIntent;
    }

    public static void setLRAnimations(Activity a) {
        if (!getBoolValuefromKey(a, "stock_animations_check")) {
            a.overridePendingTransition(getSlideInLeftAnimID(), getSlideOutRightAnimID());
        }
    }

    public static void setLanguage(Context context, Activity a) {
        Resources res = context.getResources();
        String lang = getUtilsPrefString(context, "language_preference");
        Locale locale;

        // A stored value containing "0" means "follow the system language". Any other value is a
        // language code, and the TW, CN and BZ checks override it with a specific locale.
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

        // This compares locale object identity, not equality, so an equal but distinct locale
        // still counts as a change and reapplies the configuration.
        if (locale != res.getConfiguration().locale) {
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
            // Only this settings screen is restarted to show the new language; other activities
            // keep their current resources until they are recreated.
            if (a instanceof Utils) {
                a.finish();
                Intent intent = new Intent(a, a.getClass());
                a.startActivity(intent);
            }
        }
    }

    @TargetApi(19)
    public static void setListViewkk(ListView view) {
        if (Build.VERSION.SDK_INT >= 19) {
            view.setFitsSystemWindows(true);
            view.setClipToPadding(false);
        }
    }

    public static void setMain(Context context, Boolean bln) {
        SharedPreferences settings = context.getSharedPreferences(getAppPrefString(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_main", bln).commit();
    }

    public static void setMyDefaultPrefs(Context context) {
        // The final true forces defaults to be re-read on every call, but existing values are
        // never overwritten.
        PreferenceManager.setDefaultValues(context, "com.NorviLin_utils", 1, 2131034129, true);
        PreferenceManager.setDefaultValues(context, "com.NorviLin_themesprefs", 1, 2131034129, true);
    }

    public static void setNavColor(Activity a, boolean statusBar, boolean navBar) {
        SystemBarTintManager tintManager = new SystemBarTintManager(a);
        tintManager.a();

        tintManager.b();
        // The fixed dark tint is applied first, so it remains when the header toggle is off. The
        // nav-bar default has zero alpha and is fully transparent.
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

        // Per-screen keys replace the chat defaults. ContactPicker is checked last, so it would
        // win if an activity matched both types.
        if (a instanceof Conversations) {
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
        // When the header toggle is off, only the fixed dark tint from above remains.
        if (getUtilsPrefBoolean(a, pref_header)) {
            int color = getUtilsPrefInt(a, pref_header.replace("_check", "_picker"));
            color1 = new ColorDrawable(color);
            try {
                if (statusBar) {
                    // The immersive override color replaces the header color before the gradient
                    // is built, so that gradient also starts from the override.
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

                // The gradient replaces the solid tint only when no immersive override is active.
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

    public static void setNavTransparent(Activity a, boolean statusBar, boolean navBar) {
        // This returns without changes when the platform lacks the translucent-decor resource or
        // runs below API 19. In that case no window flags or tint are applied.
        if (a.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android") == 0 || Build.VERSION.SDK_INT < 19) {
            return;
        }
        int id = R.drawable.abc_btn_check_material;
        // This boolean resource decides whether a navigation bar is present.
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
        // The two branches differ only in the navBar argument. Without a navigation bar, navBar is
        // forced to false, so no nav tint is set.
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
}
