package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import com.NorviLin.R;
import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Preference screen that also holds static helpers. Most helpers return fixed resource ids or read
 * the shared preferences file "com.NorviLin_utils".
 */
public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    private static boolean initialized = false;


    private static boolean debugEnabled;

    /**
     * Returns the text after the last dot, or "" when there is none. "a.txt" gives "txt".
     * ".bashrc" gives "" because a dot at index 0 is not accepted. "file." also gives "", since
     * the dot must not be the last character.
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
     * Decides from the "notify_selection" mode whether to hide the notification status for the
     * given id. 1 hides ids containing "-" and 3 hides the rest. 2 hides ids found as a substring
     * of "mute_info". 4 hides all. 0 and unknown modes hide none.
     */
    public static boolean getHideNotifyStat(Context paramContext, String paramString) {
        switch (getAppPrefInt(paramContext,"notify_selection")) {
            case 0:
            default:
                return false;
            case 1:
                return paramString.contains("-");
            case 2:
                // Substring match, so an id that is part of a longer stored id also counts as
                // muted.
                return getAppPrefString(paramContext,"mute_info").contains(paramString);
            case 3:
                return !paramString.contains("-");
            case 4:
                return true;
        }
    }

    /**
     * The preference read here does not affect the result; the same title id is always returned.
     */
    public static int getHideNotifyTitle(Context paramContext) {
        paramContext.getSharedPreferences(getAppPrefString(),0)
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
        return 16908332;
    }

    /**
     * Calls removeAppPref before building the dialog. The dialog cannot be dismissed by back or an
     * outside tap, only through its button. Always returns false.
     */
    public static boolean getIValue(Context paramContext, boolean paramBoolean, int paramInt) {
        removeAppPref(paramContext);
        // Message chosen by paramInt: 0, 2 and 3 each have their own string, and any other value
        // keeps the default.
        String str = paramContext.getString(2131625783);
        if (paramInt == 0)
            str = paramContext.getString(2131625952);
        if (paramInt == 2)
            str = paramContext.getString(2131625953);
        if (paramInt == 3)
            str = paramContext.getString(2131625998);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
        localBuilder.setTitle(paramContext.getString(2131624558) + " " + paramInt);
        localBuilder.setMessage(str);
        localBuilder.setIcon(2130838839);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(2131624636, new DialogClickListener(paramBoolean, paramContext));
        localBuilder.show();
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
     * Maps "bubble_style_list" values 0..9 to a drawable id. Any other number is returned
     * unchanged. A non-numeric stored value throws NumberFormatException.
     */
    public static int getInBotShadeBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
                        .getString("bubble_style_list",
                                "0"));
        // The ifs run in sequence on the same variable. This only works because no drawable id
        // assigned here falls in 0..9, so a mapped value never matches a later test.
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
     * Same 0..9 mapping scheme as the other bubble getters, with its own drawable set.
     */
    public static int getInBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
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

    /**
     * 1 when "image_original_size_check" is on, otherwise 0.
     */
    public static int getInDither(Context paramContext) {
        return getBoolValuefromKey(paramContext,"image_original_size_check") ? 1 : 0;
    }

    public static int getInFocusBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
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

    public static int getInMaskBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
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

    public static int getInOverlayBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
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

    public static int getInOverlayPressedBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0)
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

    public static int getInTopShadeBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0).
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
     * check is on, else paramInt. Other keys read an int directly, with paramInt as default.
     */
    public static int getIntColor(Context paramContext, int paramInt, String paramString) {
        if (paramString.contains("_check")) {
            if (getBoolValuefromKey(paramContext,paramString))
                paramInt = getIntColorfromKey(paramContext,paramString.replace("_check","_picker"));
            return  paramInt;
        }
        return paramContext.getSharedPreferences("com.NorviLin_utils", 0).getInt(paramString, paramInt);
    }

    /**
     * Only keys containing "picker" are read; they default to -1, which is opaque white as ARGB.
     * All other keys give 0.
     */
    public static int getIntColorfromKey(Context paramContext, String paramString) {
        if (paramString.contains("picker"))
            return paramContext.getSharedPreferences("com.NorviLin_utils", 0).getInt(paramString, -1);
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
     * Returns a colour as a "#RRGGBB"-style string.
     */
    public static String getListValuefromKey(Context paramContext, String paramString) {
        String str;
        if (paramString.contains("picker")) {
            // The substring drops the first two hex digits, meant to remove the alpha byte.
            // 0xFF112233 gives "ff112233" and then "#112233". The default -1 gives "#ffffff".
            str = "#" + Integer.toHexString(paramContext.getSharedPreferences("com.NorviLin_utils", 0).getInt(paramString, -1)).substring(2);
        } else {
            str = paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString(paramString, "#FFFFFF");
            // A stored "#" is treated as unset. For "online_color" it falls back to white.
            if (str.equals("#")) {
                if (paramString.equals("online_color"))
                    str = "#FFFFFF";
                if (paramString.equals("typing_color"))
                {
                    // Typing colour follows the online colour only when "status_color_MOD" is on
                    // and the online colour is itself set; otherwise it is white.
                    if ((paramContext.getSharedPreferences("com.NorviLin_utils", 0).getBoolean("status_color_MOD", false)) && (!(paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("online_color", "#FFFFFF").equals("#"))))
                        str = paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("online_color", "#FFFFFF");
                    else
                        str = "#FFFFFF";
                }
            }
        }
        return str;
    }

    public static boolean getMain(Context paramContext) {
        return paramContext.getSharedPreferences(getAppPrefString(),0).getBoolean("is_main", false);
    }

    /**
     * Builds "\nname (size)" and appends details for known media. Images get [WxH]. Audio and
     * video get [m:ss] duration, mp3 tags when known, and mp4/avi resolution. A null file gives
     * "".
     */
    @SuppressLint({"NewApi"})
    public static String getMediaFileDetails(File paramFile) {
        String str1 = "";
        if (paramFile != null) {
            String str2 = paramFile.getAbsolutePath();
            String str3 = paramFile.getName();
            long l = paramFile.length();
            String[] arrayOfString = new String[7];
            arrayOfString[0] = "";
            arrayOfString[1] = "KB";
            arrayOfString[2] = "Mb";
            arrayOfString[3] = "Gb";
            arrayOfString[4] = "Tb";
            arrayOfString[5] = "Pb";
            arrayOfString[6] = "E";
            String str4;
            // pick the largest unit the file size exceeds
            int i = 6;
            while (true) {
                if (i <= 0) {
                    str4 = Long.toString(l);
                    break;
                }
                double d2 = Math.pow(1024.0D, i);
                if (l > d2) {
                    str4 = String.format("%3.2f%s", Double.valueOf(l / d2), arrayOfString[i]);
                    break;
                }
                i--;
            }
            // Text after the last dot, or the whole name when there is no dot. The checks below
            // use contains, so "mp" also matches mp3, mp4 and mpeg, and an extension must be
            // lower-case to match.
            String str5 = str3.substring(1 + str3.lastIndexOf("."), str3.length());
            str1 = "\n" + str3 + " (" + str4 + ")";
            if ((!str5.contains("jpg")) && (!str5.contains("png")) && (!str5.contains("jpeg"))
                    && (!str5.contains("bmp")) && (!str5.contains("gif")) && (!str5.contains("tiff"))) {
                if ((!str5.contains("mp")) && (!str5.contains("m4a")) && (!str5.contains("avi")) && (!str5.contains("aac"))
                        && (!str5.contains("3g")) && (!str5.contains("amr")))
                    return str1;
                // Released in finally, so the player is freed on success, on failure, and on every
                // return path in between.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try
                {
                    mediaPlayer.setDataSource(str2);
                    mediaPlayer.prepare();
                    int k = mediaPlayer.getDuration();
                    // The duration is in milliseconds and is formatted as a time value in the
                    // "m:ss" pattern.
                    DateFormat dateFormat = new SimpleDateFormat("m:ss");
                    str1 = str1 + "[" + dateFormat.format(Integer.valueOf(k)) + "]";
                    if (str5.contains("mp3"))
                    {
                        String tt = "";
                        HashMap map = Mp3Metadata.getTags(str2);
                        // Artist and title are added only when at least one of them is not
                        // "Unknown".
                        if ((((String)map.get("Artist")).contains("Unknown")) && (((String)map.get("Title")).contains("Unknown")))
                            tt = "";
                        else
                            tt = tt + "\n\n" + ((String)map.get("Artist")).toUpperCase() + "\n" + (String)map.get("Title") + "\n";
                        str1 = str1 + tt;
                    }
                    // Video resolution is read only above API 13. A failure here is caught on its
                    // own, so the duration already appended is kept.
                    if ((Build.VERSION.SDK_INT > 13) && ((str5.contains("mp4")) || (str5.contains("avi"))))
                        try
                        {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(str2);
                            // Metadata key 19 is video height and 18 is video width; they are
                            // appended as width x height.
                            String str8 = mediaMetadataRetriever.extractMetadata(19);
                            String str9 = mediaMetadataRetriever.extractMetadata(18);
                            str1 = str1 + " " + str9 + "x" + str8;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                    return str1;
                }
                finally
                {
                    mediaPlayer.release();
                }
                return str1;
            }
            try {
                BitmapFactory.Options localOptions = new BitmapFactory.Options();
                // Reads only the image header for its dimensions, without allocating pixels.
                localOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(str2, localOptions);
                int j = localOptions.outHeight;
                int k = localOptions.outWidth;
                return str1 + "[" + Integer.toString(k) + "x" + Integer.toString(j) + "]";
            } catch (OutOfMemoryError localOutOfMemoryError1) {
                localOutOfMemoryError1.printStackTrace();
                return str1;
            }
        }
        return str1;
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

    /**
     * Reads the navigation mode and discards it. A null bar is ignored.
     */
    public static void getNavMode(ActionBar paramActionBar) {
        if (paramActionBar != null)
            paramActionBar.getNavigationMode();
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
     * Gradient mode for even chat rows. Throws NumberFormatException if the stored text is not a
     * number.
     */
    public static int getOriArrayEvenValue(Context paramContext) {
        return Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("chats_gd_bg_even_mode", "0"));
    }

    public static int getOriArrayEvenValueCon(Context paramContext) {
        return Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("contacts_gd_bg_even_mode", "0"));
    }

    public static int getOriArrayOddValue(Context paramContext) {
        return Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("chats_gd_bg_odd_mode", "0"));
    }

    public static int getOriArrayOddValueCon(Context paramContext) {
        return Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils", 0).getString("contacts_gd_bg_odd_mode", "0"));
    }

    /**
     * Outgoing bubble drawable for styles 0..9. Other numbers are returned as they are.
     */
    public static int getOutBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0).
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

    public static int getOutFocusBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0).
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

    public static int getOutMaskBubbleArrayValue(Context paramContext) {
        int i = Integer.parseInt(
                paramContext.getSharedPreferences("com.NorviLin_utils",0).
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

}
