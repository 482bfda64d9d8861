/*
 * Drives the contact-info screen under Robolectric and checks what it shows and where its controls
 * lead. Each test first resets the singletons it touches through SingletonReset and seeds data
 * through the stores. It then builds every activity from the intent the previous screen started,
 * so the chain of Home, chat, contact info and settings follows the app's own navigation. Idling
 * the main looper after clicks lets dialogs appear and posted work finish before the asserts. The
 * last test links the per-chat notification settings to the custom-chats list and to the
 * notification posted for a new message.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.gb.atnfas.CustomChats;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {
    @Test
    public void contactInfoShowsNameNumberAndAbout() throws Exception {
        // Resetting first keeps a contact or config left by an earlier test from changing what the
        // screen shows.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        // getContact on the resolved JID yields the entry; its name and status are set here and
        // written back with update, so ContactInfo reads them from the store.
        ChatEntry2 contact = ContactStore.getInstance().getContact(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER));
        contact.displayName = "Ana";
        contact.statusText = "At the gym";
        ContactStore.getInstance().update(contact);

        ContactInfo info = Robolectric.buildActivity(ContactInfo.class,
                ContactInfo.createIntent(RuntimeEnvironment.getApplication(), contact.jid)).setup().get();

        assertEquals("Ana", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        // The number is expected as a plus sign followed by the JID's user part: 15550100002
        // becomes +15550100002.
        assertEquals("+15550100002", ((TextView) info.findViewById(R.id.number)).getText().toString());
        assertEquals("At the gym", ((TextView) info.findViewById(R.id.about)).getText().toString());
    }

    @Test
    public void chatInfoFromTheChatVerifiesIdentityAndSetsMediaVisibility() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class, ChatPreferenceStore.class);
        String ann = "15550100003@" + JidUtils.USER_SERVER;
        Conversation chat = HomePath.openChat(ann);
        // Menu item 5 of the chat is expected to start ContactInfo; getNextStartedActivity hands
        // over that intent, so the screen opens for this chat.
        shadowOf(chat).clickMenuItem(5);
        ContactInfo info = Robolectric.buildActivity(ContactInfo.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        info.findViewById(R.id.encryption_info).performClick();
        // The click only posts the dialog; idling the main looper shows it, so getLatestDialog
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the positive button's handler start the next activity before the
        // assert checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IdentityVerificationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.media_visibility).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog visibility = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 of the list is chosen before confirming; the test expects it to be saved as
        // mediaVisibility 1 for Ann's chat.
        visibility.getListView().performItemClick(null, 2, 2);
        visibility.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ChatPreferenceStore.getSettings(ChatPreferenceStore.getInstance(), ann).mediaVisibility);
    }

    @Test
    public void customNotificationsSetFromChatInfoAreListedByTheModAndLightTheChatsNotification() throws Exception {
        // The wide reset covers the message, chat-list and preference stores, because this test
        // writes a message, opens Home and posts a notification.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class, JidStore.class,
                ChatListWriter.class, ChatStore.class, ChatListEditor.class, ContactStore.class, ChatRepository.class, AppConfig2.class,
                AbTestConfig.class, ChatPreferenceStore.class, ChatMuteStore.class);
        String ann = "15550100004@" + JidUtils.USER_SERVER;
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ann), false, "c1"), System.currentTimeMillis());
        hello.setText("hello");
        // One received message from Ann gives Home's chat list a row to click.
        MessageStore.getInstance().addMessage(hello);
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the conversations fragment.
        ListView chats = ((ConversationsFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).listView;
        // The list fills from posted work; without this idle, getChildAt(0) would have no row.
        shadowOf(Looper.getMainLooper()).idle();
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        ActivityController<Conversation> chat = Robolectric.buildActivity(Conversation.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(chat.get()).clickMenuItem(5);
        ActivityController<ContactInfo> info = Robolectric.buildActivity(ContactInfo.class, shadowOf(chat.get()).getNextStartedActivity()).setup();

        info.get().findViewById(R.id.custom_notifications).performClick();
        SettingsJidNotificationActivity settings = Robolectric.buildActivity(SettingsJidNotificationActivity.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
        // Preference.performClick(PreferenceScreen) is not public API, so it is called through
        // reflection; this turns on the chat's custom settings.
        ReflectionHelpers.callInstanceMethod(settings.findPreference("jid_use_custom"), "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
        ListPreference light = (ListPreference) settings.findPreference("jid_message_light");
        // Calling the listener directly with "FF0000" takes the same step a choice in the list
        // would, so the light color is saved.
        light.getOnPreferenceChangeListener().onPreferenceChange(light, "FF0000");
        // Pausing and resuming makes ContactInfo redraw its custom-notifications label from the
        // saved setting.
        info.pause().resume();
        assertEquals(info.get().getString(R.string.custom_notifications_enabled), ((TextView) info.get().findViewById(R.id.custom_notifications)).getText().toString());

        shadowOf(home).clickMenuItem(android.R.id.home);
        Settings appSettings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        // The tweaks row is found by its text rather than by an id, and the first view showing
        // that text is clicked.
        appSettings.getWindow().getDecorView().findViewsWithText(rows, appSettings.getString(R.string.plus_tweaks), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        Utils utils = Robolectric.buildActivity(Utils.class, shadowOf(appSettings).getNextStartedActivity()).setup().get();
        ReflectionHelpers.callInstanceMethod(utils.findPreference("custom_notify_key"), "performClick",
                ClassParameter.from(PreferenceScreen.class, utils.getPreferenceScreen()));
        CustomChats list = Robolectric.buildActivity(CustomChats.class, shadowOf(utils).getNextStartedActivity()).setup().get();
        ListView custom = (ListView) list.findViewById(R.id.gb_listview);
        // Only Ann's chat has custom settings, so the list has exactly one entry, and clicking it
        // passes back her JID.
        assertEquals(1, custom.getAdapter().getCount());
        custom.performItemClick(null, 0, 0);
        assertEquals(ann, shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("jid"));

        // The chat is paused and stopped so it is no longer in the foreground when the next
        // message arrives.
        chat.pause().stop();
        TextMessage again = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ann), false, "c2"), System.currentTimeMillis());
        again.setText("again");
        MessageStore.getInstance().addMessage(again);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved "FF0000" comes back as the ARGB LED color 0xffff0000, the same value with a
        // full alpha byte in front.
        assertEquals(0xffff0000, manager.getActiveNotifications()[0].getNotification().ledARGB);
    }
}
