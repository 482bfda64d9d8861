/*
 * Robolectric end-to-end tests for the tool screens, each reached as a user would, mostly by
 * clicking a titled row in Settings through settingsRow and building the activity the recorded
 * Intent names. They cover emptying the cache folder, the dialer's message and call buttons,
 * per-chat privacy and download switches and the CustomChats lists built from them, a status
 * picture fetched from a local media server into the Story list, a font fetched from a local theme
 * host, and the scheduled-message form with its table, edits and alarms. Tests that wait on
 * background work idle the main looper and sleep in bounded loops.
 */
package com.gb.atnfas;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.NorviLin.ContactPicker;
import com.NorviLin.Conversation;
import com.NorviLin.HomeActivity;
import com.NorviLin.R;
import com.NorviLin.Settings;
import com.NorviLin.SingletonReset;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.testserver.ThemeServer;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.gb.recyclerview.Story;
import com.lanvedor.plus.Utils;
import com.lanvedor.voipcalling.Voip;
import com.lanvedor.voipcalling.VoipActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModScreensTest {
    @Before
    public void setUp() throws Exception {
        // Reset before every test so the stores whose row counts are asserted below start from the
        // same singletons each time.
        SingletonReset.reset();
    }

    @Test
    public void cacheRowEmptiesTheCacheFolder() throws Exception {
        // External storage must read as mounted before files are created under it and before the
        // cache screen measures the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(Environment.getExternalStorageDirectory(), GB.GBWA() + "/cache/thumb.jpg");
        // mkdirs is asserted true, so the cache folder must not exist yet; a folder left from
        // earlier would fail the test here rather than later.
        assertTrue(cached.getParentFile().mkdirs());
        assertTrue(cached.createNewFile());
        GBCache cache = Robolectric.buildActivity(GBCache.class, settingsRow(R.string.settings_gb_cache)).setup().get();

        Preference row = cache.findPreference("files_cache_key");
        // The test expects the clean-up to be finished when the listener returns, with the row's
        // title rewritten to the new size, which for an emptied folder is 0 B.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        assertFalse(cached.exists());
        assertEquals(cache.getString(R.string.clean_whatsapp_cache) + ": 0 B", row.getTitle().toString());
    }

    @Test
    public void dialerOpensTheChatOfATypedNumber() {
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class).setup().get();
        // Menu item id 3 on the contact picker opens the Dialer; the Intent it started is used to
        // build the Dialer so any extras carry over.
        shadowOf(picker).clickMenuItem(3);
        Dialer dialer = Robolectric.buildActivity(Dialer.class, shadowOf(picker).getNextStartedActivity()).setup().get();

        ((EditText) dialer.findViewById(R.id.editText1)).setText("+15550100001");
        dialer.findViewById(R.id.msg_btn).performClick();
        Intent chat = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals("15550100001@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void dialerCallsATypedNumber() throws Exception {
        // These config singletons are reset too, and cc and ph values are written before
        // HomeActivity is built so its setup sees them.
        SingletonReset.reset(com.NorviLin.AppConfig2.class, com.NorviLin.core.AbTestConfig.class);
        com.NorviLin.core.AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100002").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Here the dialer is reached from the home screen: the fab starts ContactPicker, whose
        // menu item 3 starts the Dialer, and each Intent is taken from the activity that started
        // it.
        home.findViewById(R.id.fab).performClick();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(picker).clickMenuItem(3);
        Dialer dialer = Robolectric.buildActivity(Dialer.class, shadowOf(picker).getNextStartedActivity()).setup().get();

        ((EditText) dialer.findViewById(R.id.editText1)).setText("+15550100001");
        dialer.findViewById(R.id.call_btn).performClick();
        // The call button must start VoipActivityV2, and building it with that Intent is expected
        // to leave Voip's peer jid set to the typed number.
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(VoipActivityV2.class.getName(), call.getComponent().getClassName());
        VoipActivityV2 screen = Robolectric.buildActivity(VoipActivityV2.class, call).setup().get();
        assertEquals("15550100001@s.whatsapp.net", Voip.getPeerJid());
        // The end button is pressed so the call the screen started is ended before the test
        // finishes.
        screen.findViewById(R.id.voip_end).performClick();
    }

    @Test
    public void customPrivacyAndDownloadsSwitchedOnFromAChatAreListed() throws Exception {
        // ContactStore is reset and given a single registered contact, so row 0 of the picker is
        // this chat and the Conversation opened from it has this jid.
        SingletonReset.reset(ContactStore.class);
        String jid = "15550100002@s.whatsapp.net";
        ChatEntry2 bob = new ChatEntry2(JidResolver.getInstance().resolve(jid));
        bob.displayName = "Bob";
        bob.registered = true;
        ContactStore.getInstance().update(bob);
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Conversation chat = Robolectric.buildActivity(Conversation.class, shadowOf(picker).getNextStartedActivity()).setup().get();

        // Menu items 33 and 34 in the chat open GBPrivacy and DownloadManager for that chat; both
        // screens key their switches as use_privacy_jid_ followed by the jid.
        shadowOf(chat).clickMenuItem(33);
        GBPrivacy privacy = Robolectric.buildActivity(GBPrivacy.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) privacy.findPreference("use_privacy_jid_" + jid)).setChecked(true);
        shadowOf(chat).clickMenuItem(34);
        DownloadManager downloads = Robolectric.buildActivity(DownloadManager.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) downloads.findPreference("use_privacy_jid_" + jid)).setChecked(true);
        ((CheckBoxPreference) downloads.findPreference("image_" + jid)).setChecked(true);
        // The image_ switch ticked on the screen must be what getJidBoolean reads under the image
        // prefix for the same jid.
        assertTrue(GB.getJidBoolean("image", jid));

        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        // Each of the two Utils rows is expected to open CustomChats listing exactly the one chat
        // switched on above.
        for (String row : new String[]{"custom_privacy_key", "custom_downloads_key"}) {
            // Preference.performClick(PreferenceScreen) is not reachable from app code, so it is
            // called by reflection; it runs the row's full click path as a tap would, including
            // starting its Intent.
            ReflectionHelpers.callInstanceMethod(utils.findPreference(row), "performClick",
                    ClassParameter.from(PreferenceScreen.class, utils.getPreferenceScreen()));
            CustomChats chats = Robolectric.buildActivity(CustomChats.class, shadowOf(utils).getNextStartedActivity()).setup().get();
            assertEquals(1, ((ListView) chats.findViewById(R.id.gb_listview)).getAdapter().getCount());
        }
    }

    @Test
    public void customDownloadsListsAChatWhoseSwitchesAreStored() {
        String jid = "15550100001@s.whatsapp.net";
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        // The switch is written straight into the DownloadManager.Name preferences, with no chat
        // screen involved, so the list must be built from the stored keys alone.
        utils.getSharedPreferences(DownloadManager.Name, Context.MODE_PRIVATE).edit().putBoolean("use_privacy_jid_" + jid, true).commit();
        ReflectionHelpers.callInstanceMethod(utils.findPreference("custom_downloads_key"), "performClick",
                ClassParameter.from(PreferenceScreen.class, utils.getPreferenceScreen()));
        CustomChats chats = Robolectric.buildActivity(CustomChats.class, shadowOf(utils).getNextStartedActivity()).setup().get();

        ListView list = (ListView) chats.findViewById(R.id.gb_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the listed chat opens DownloadManager for it, and its video_ switch must then
        // read back through getJidBoolean under video.
        list.performItemClick(null, 0, 0);
        DownloadManager settings = Robolectric.buildActivity(DownloadManager.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) settings.findPreference("video_" + jid)).setChecked(true);
        assertTrue(GB.getJidBoolean("video", jid));
    }

    /** A contact's picture status is downloaded when it comes in and kept in the Story folder, which the Story screen lists. */
    @Test
    public void storyListsAReceivedStatusPicture() throws Exception {
        // Mounted storage, write permission and an active connected Wi-Fi network are put in place
        // before the status arrives, because the test needs the picture both downloaded and
        // written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        String ann = "15550100041@" + com.NorviLin.jid.JidUtils.USER_SERVER;
        com.NorviLin.data.ChatEntry2 contact = new com.NorviLin.data.ChatEntry2(com.NorviLin.jid.JidResolver.getInstance().resolve(ann));
        // The sender is stored as a contact with a contactId before the status message is added.
        contact.contactId = 7L;
        com.NorviLin.data.ContactStore.getInstance().update(contact);
        // The media server is closed by try-with-resources once the wait ends, so the Story screen
        // built afterwards can only read the saved file.
        try (com.NorviLin.testserver.MediaServer server = new com.NorviLin.testserver.MediaServer()) {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            // A 40 by 30 bitmap compressed to JPEG at quality 90 gives real picture bytes for the
            // status.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            byte[] plain = jpeg.toByteArray();
            byte[] key = new byte[32];
            // The JPEG is encrypted with the same key the message carries, and the url field of
            // the upload's reply becomes the message's mediaUrl, so the download fetches and
            // decrypts exactly these bytes.
            byte[] body = com.lanvedor.media.MediaCipher.encrypt(key, plain);
            // The message key is addressed to STATUS_RAW_JID with id st1; that id names the saved
            // file st1.jpg checked at the end.
            com.NorviLin.protocol.media.VideoMessage2 status = new com.NorviLin.protocol.media.VideoMessage2(new com.NorviLin.protocol.Message2.MessageKey(
                    com.NorviLin.jid.JidResolver.getInstance().resolve(com.NorviLin.jid.JidUtils.STATUS_RAW_JID), false, "st1"), System.currentTimeMillis());
            status.remoteResource = ann;
            status.mimeType = "image/jpeg";
            status.mediaData = new com.lanvedor.MediaData();
            status.mediaData.mediaKey = key;
            status.mediaUrl = new com.lanvedor.media.upload.UploadManager(com.NorviLin.core.Clock.getInstance(), com.NorviLin.ConnectionManager.getInstance())
                    .upload(server.host(), "image", body, new com.lanvedor.media.transfer.RateLimiter(0), percent -> { }).getString("url");
            // fileEncSha256 covers the encrypted body as uploaded and fileSha256 covers the plain
            // JPEG, so both the download and its decrypted result can be checked against them.
            status.fileEncSha256 = com.lanvedor.media.MediaCipher.sha256(body);
            status.fileSha256 = com.lanvedor.media.MediaCipher.sha256(plain);
            com.NorviLin.data.MessageStore.getInstance().addMessage(status);
            // Waits at most 3000 rounds of idling the main looper and sleeping 10 ms, about 30
            // seconds, for mediaData.transferred to become true; the loop does not fail by itself
            // if it never does.
            for (int i = 0; i < 3000 && !status.mediaData.transferred; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        Story story = Robolectric.buildActivity(Story.class, settingsRow(R.string.settings_gb_story)).setup().get();

        RecyclerView list = (RecyclerView) story.findViewById(R.id.list_story);
        // The Story list can fill after setup returns, so the same bounded wait runs until its
        // adapter has an item.
        for (int i = 0; i < 3000 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // The picture must be kept under Media/.Statuses in the folder GB.GBWA() gives, named
        // after the message id.
        assertTrue(new File(Environment.getExternalStorageDirectory(), GB.GBWA() + "/Media/.Statuses/st1.jpg").exists());
    }

    @Test
    public void fontAppliedIsFetchedFromTheHostAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = java.nio.file.Files.createTempDirectory("fonts").toFile();
        File hosted = new File(root, "wp-content/uploads/Fonts");
        assertTrue(hosted.mkdirs());
        // Each hosted font file holds its own name as bytes, so the fetched copy can be recognised
        // by content later.
        for (String name : new String[]{"abo3rab.ttf", "ProductSans.ttf"}) {
            java.nio.file.Files.write(new File(hosted, name).toPath(), name.getBytes());
        }
        try (ThemeServer server = new ThemeServer(root)) {
            // debug_themes_base is set to this server's base URL before Fonts is opened, so the
            // font list is requested from the local host.
            RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit()
                    .putString("debug_themes_base", server.baseUrl()).commit();
            com.gb.recyclerview.Fonts fonts = Robolectric.buildActivity(com.gb.recyclerview.Fonts.class, settingsRow(R.string.settings_gb_fonts)).setup().get();
            // The RecyclerView is taken as the first child of the content frame rather than by id.
            RecyclerView list = (RecyclerView) ((android.view.ViewGroup) fonts.findViewById(android.R.id.content)).getChildAt(0);
            // At most 500 rounds of idling and 10 ms sleeps, about 5 seconds, for the font list to
            // load.
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            com.gb.recyclerview.FontsAd adapter = (com.gb.recyclerview.FontsAd) list.getAdapter();
            // A holder is created and bound to position 2, the row the test expects to be
            // ProductSans.ttf; clicking its action text must store that name under gb_font at
            // once, before the file has arrived.
            com.gb.recyclerview.FontsAd.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, 2);
            row.actionText.performClick();
            assertEquals("ProductSans.ttf", GB.getShPString2(fonts, "gb_font"));

            // The latest dialog is taken as the fetch's progress dialog, and its closing is
            // awaited for up to 500 rounds.
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            for (int i = 0; i < 500 && progress.isShowing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            File fetched = GB.fontFile("ProductSans.ttf");
            // The file at GB.fontFile must hold the hosted bytes, which are the font's own name.
            assertEquals("ProductSans.ttf", new String(java.nio.file.Files.readAllBytes(fetched.toPath())));
            // After rebinding, the preview text must carry a typeface other than a plain
            // TextView's default, and a new holder's supportText must get the very same Typeface
            // object, so the loaded font is shared between rows.
            adapter.bindViewHolder(row, 2);
            assertNotNull(row.playVideoText.getTypeface());
            assertNotSame(new android.widget.TextView(fonts).getTypeface(), row.playVideoText.getTypeface());
            assertSame(row.playVideoText.getTypeface(), adapter.createViewHolder(list, 0).supportText.getTypeface());
        }
    }

    @Test
    public void scheduledMessageIsSavedForThePickedContactAndEdited() {
        String jid = "15550100001@s.whatsapp.net";
        // The controller is kept, not just the activity, so pause().resume() can later make the
        // list show fresh rows.
        org.robolectric.android.controller.ActivityController<ListMessageScheduled> scheduled =
                Robolectric.buildActivity(ListMessageScheduled.class, settingsRow(R.string.settings_gb_schedule)).setup();
        // Menu item 1 opens the AddMessage form.
        shadowOf(scheduled.get()).clickMenuItem(1);
        AddMessage form = Robolectric.buildActivity(AddMessage.class, shadowOf(scheduled.get()).getNextStartedActivity()).setup().get();
        // Focusing the name field is expected to start ContactPicker for a result; the test
        // replies to that request with code 324 and the jid under a_b.
        form.findViewById(R.id.edtName).requestFocus();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ContactPicker.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(pick.intent, 324, new Intent().putExtra("a_b", jid));
        ((EditText) form.findViewById(R.id.edtText)).setText("happy birthday");
        // Each field is focused first and its listener then called directly, so no date or time
        // dialog has to be driven.
        form.findViewById(R.id.startDate).requestFocus();
        form.startDateListener.onDateSet(null, 2027, 0, 5);
        form.findViewById(R.id.btnTime).requestFocus();
        form.timeListener.onTimeSet(null, 9, 5);
        form.findViewById(R.id.fra_compose_schedule).performClick();

        assertTrue(form.isFinishing());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(form.getDatabasePath("gb_scheduler.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT contact, message, start_date, time, frequency FROM scheduled_messages", null)) {
            assertTrue(row.moveToFirst());
            // The stored row is checked as one string: month index 0 is saved as month 1, day,
            // hour and minute are unpadded, and frequency u is what the form saves when the repeat
            // option is left unchanged.
            assertEquals(jid + "|happy birthday|2027-1-5|9:5|u",
                    row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4));
        }

        // Pausing and resuming the list screen is what makes it show the newly saved row.
        scheduled.pause().resume();
        ListView list = (ListView) ((android.view.ViewGroup) scheduled.get().findViewById(android.R.id.content)).getChildAt(0);
        // The id passed is the adapter's id for row 0, which the list uses to open EditActivity on
        // that row.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(scheduled.get()).getNextStartedActivity()).setup().get();
        assertEquals("happy birthday", ((EditText) edit.findViewById(R.id.msg_to_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.msg_to_edit)).setText("happy birthday, Ann");
        edit.findViewById(R.id.msg_to_edit_btn).performClick();
        scheduled.pause().resume();
        // Column 2 of the list's cursor must hold the edited text after the screen is resumed.
        assertEquals("happy birthday, Ann", ((android.database.Cursor) list.getAdapter().getItem(0)).getString(2));

        // A one-time message is done once its alarm has sent it.
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) edit.getSystemService(android.content.Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fire at the chosen date and time in the default time zone, which
        // GregorianCalendar uses.
        assertEquals(new java.util.GregorianCalendar(2027, 0, 5, 9, 5).getTimeInMillis(), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // After firing and idling, no alarm is left and the requeried list is empty.
        assertEquals(null, alarms.peekNextScheduledAlarm());
        scheduled.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A repeating message whose end date picker was closed without a date is refused, not stored. */
    @Test
    public void repeatingMessageWithoutAnEndDateIsNotSaved() {
        AddMessage form = repeatingMessageForm();
        form.findViewById(R.id.fra_compose_schedule).performClick();
        // The end date field was focused but never given a date, so saving must keep the form open
        // and put an error on endDate.
        assertFalse(form.isFinishing());
        assertNotNull(((EditText) form.findViewById(R.id.endDate)).getError());
    }

    /** A monthly message from the 31st is sent on the 31st again after February. */
    @Test
    public void monthlyMessageFromThe31stKeepsItsDay() {
        AddMessage form = repeatingMessageForm();
        // An end at month index 11, day 31 leaves room for the sends fired below.
        form.endDateListener.onDateSet(null, 2027, 11, 31);
        form.findViewById(R.id.fra_compose_schedule).performClick();
        assertTrue(form.isFinishing());
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) form.getSystemService(android.content.Context.ALARM_SERVICE));
        // Two alarms fire, one per month. Starting at month index 0, day 31, the first send
        // schedules a shorter month; after the second send the next alarm must be back on day 31
        // of month index 2, not on the shorter month's last day.
        for (int sent = 0; sent < 2; sent++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new java.util.GregorianCalendar(2027, 2, 31, 9, 5).getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Builds a repeating-message form up to saving: contact, text, start at month index 0, day 31,
     * at 9:05, spinner option 3, and the end date field focused with no end date set.
     */
    private static AddMessage repeatingMessageForm() {
        ListMessageScheduled scheduled = Robolectric.buildActivity(ListMessageScheduled.class, settingsRow(R.string.settings_gb_schedule)).setup().get();
        shadowOf(scheduled).clickMenuItem(1);
        AddMessage form = Robolectric.buildActivity(AddMessage.class, shadowOf(scheduled).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.edtName).requestFocus();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 324,
                new Intent().putExtra("a_b", "15550100001@s.whatsapp.net"));
        ((EditText) form.findViewById(R.id.edtText)).setText("rent is due");
        form.findViewById(R.id.startDate).requestFocus();
        form.startDateListener.onDateSet(null, 2027, 0, 31);
        form.findViewById(R.id.btnTime).requestFocus();
        form.timeListener.onTimeSet(null, 9, 5);
        ((android.widget.Spinner) form.findViewById(R.id.spOptions)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.endDate).requestFocus();
        return form;
    }

    /**
     * Builds Settings, clicks the first view carrying the title, and returns the Intent that click
     * started, or null if it started none.
     */
    private static Intent settingsRow(int titleId) {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }
}
