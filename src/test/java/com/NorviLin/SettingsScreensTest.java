/*
 * Robolectric tests of several settings screens, each checking that a choice made on screen
 * reaches storage or starts the expected activity. setUp resets the preference, config,
 * auto-download, message and chat stores, and single tests reset further singletons they use.
 * Several screens are opened the way a user opens them, from HomeActivity or Settings, by finding
 * a row by its text and building the next activity from the intent it started. Dialogs are taken
 * from ShadowDialog and confirmed with their positive button, then the main looper is idled so
 * posted work finishes.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.plus.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static final String CONTACT = "15550100001@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(ChatPreferenceStore.class, AbTestConfig.class, AutoDownloadSettings.class, MessageStore.class, ChatStore.class);
    }

    @Test
    public void perChatPopupIsSavedAndReadBack() throws Exception {
        // The screen reads the chat it configures from the "jid" extra.
        SettingsJidNotificationActivity screen = Robolectric.buildActivity(SettingsJidNotificationActivity.class,
                new Intent().putExtra("jid", CONTACT)).setup().get();
        ListPreference popup = (ListPreference) screen.findPreference("jid_message_popup");
        // Calls the preference's change listener directly with "2", the same path a choice in its
        // list takes.
        popup.getOnPreferenceChangeListener().onPreferenceChange(popup, "2");
        assertEquals(screen.getString(R.string.popup_screen_off), popup.getSummary());

        // Resetting the store makes the read below come from what was saved rather than from the
        // in-memory copy.
        SingletonReset.reset(ChatPreferenceStore.class);
        assertEquals("2", ChatPreferenceStore.getSettings(ChatPreferenceStore.getInstance(), JidResolver.getInstance().resolve(CONTACT).rawString).messagePopup);
    }

    @Test
    public void cellularMaskChosenInDialogIsStored() {
        SettingsDataUsage screen = Robolectric.buildActivity(SettingsDataUsage.class).setup().get();
        // Clicking position 1 of the preference screen opens the cellular auto-download dialog.
        screen.getPreferenceScreen().onItemClick(screen.getListView(), null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Toggles the dialog's item at position 2; after confirming, the resulting mask must be 5.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The mask must reach both the stored preference and the live AutoDownloadSettings
        // instance, so a later read and the running app agree.
        assertEquals(5, AbTestConfig.getInstance().preferences.getInt("autodownload_cellular_mask", -1));
        assertEquals(5, AutoDownloadSettings.getInstance().cellularMask);
    }

    @Test
    public void storageUsageAsksForStorageAccessAndOpensAfterTheGrant() throws Exception {
        SingletonReset.reset(com.NorviLin.core.MediaStorage.class);
        // External storage is reported as mounted so the storage-usage path goes ahead to the
        // permission request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_data_usage), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        SettingsDataUsage dataUsage = Robolectric.buildActivity(SettingsDataUsage.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        Preference storageUsage = dataUsage.findPreference("storage_usage");
        storageUsage.getOnPreferenceClickListener().onPreferenceClick(storageUsage);
        // The click must start an activity for result; its intent is used to build the permission
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(dataUsage).getNextStartedActivityForResult();
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class, request.intent).setup().get();
        // Permissions are granted on the application before the callback runs, so the screen sees
        // them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ask.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(ask.isFinishing());
        // Hands the permission screen's result back to the data usage screen, which is then
        // expected to open StorageUsageActivity.
        shadowOf(dataUsage).receiveResult(request.intent, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());

        assertEquals(StorageUsageActivity.class.getName(), shadowOf(dataUsage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingAllChatsEmptiesTheMessageStore() {
        TextMessage message = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "id1"), 1000L);
        message.setText("hello");
        MessageStore.getInstance().addMessage(message);
        SettingsChatHistory screen = Robolectric.buildActivity(SettingsChatHistory.class).setup().get();
        // A worker that runs tasks in place makes the clear finish synchronously, so the count
        // below sees its result.
        screen.worker = Runnable::run;
        screen.findPreference("clear_all").getOnPreferenceClickListener().onPreferenceClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Counts message rows other than the one with _id 1; none may remain after the clear.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE _id!=1", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }

    /** Settings, Chats, Back up: the chats database is copied and the status ranking's encrypted copy written beside it. */
    @Test
    public void chatBackupAlsoWritesTheStatusRankingCopy() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SingletonReset.reset(com.NorviLin.ranking.StatusRankingStore.class, com.NorviLin.data.JidStore.class, DatabaseLocks.class, com.NorviLin.core.MediaStorage.class);
        // A recovery token is stored for the contact's jid before the backup is run.
        com.NorviLin.crypto.BackupCrypto.storeRecoveryToken(com.NorviLin.core.AppComponent.instance.context, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, CONTACT);
        // The app has its chats and its ranking databases.
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase();
        // Opening both databases creates their files, so the backup has a chats database and a
        // ranking database to work from.
        com.NorviLin.ranking.StatusRankingStore.getInstance().dbHelper.getWritableDb();
        // The ranking copy's path is taken before the backup so its file can be checked
        // afterwards.
        java.io.File copy = com.NorviLin.ranking.StatusRankingStore.getBackupFile(com.NorviLin.core.StoragePaths.instance);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_chat), android.view.View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        SettingsChat chats = Robolectric.buildActivity(SettingsChat.class, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        chats.findPreference("chat_backup").getOnPreferenceClickListener().onPreferenceClick(chats.findPreference("chat_backup"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A file with a length above 0 shows the encrypted ranking copy was written next to the
        // chat backup.
        assertEquals(true, copy.length() > 0);
    }
}
