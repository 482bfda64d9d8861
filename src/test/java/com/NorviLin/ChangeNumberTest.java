/*
 * Covers phone number changes end to end against a loopback ChatServer. The first test walks Home,
 * Settings, Account and the change-number overview to the entry screen and submits +44 7700
 * 900123. It then expects the contact to get a contacts notification naming the new JID, a success
 * dialog, and the new country code and number in AbTestConfig. The second test has the contact
 * send such a notification to the app and expects a notice row at the end of the chat that opens a
 * dialog with the same text. content and messageText reach views by position and read the latest
 * dialog.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.registration.ChangeNumber;
import com.NorviLin.registration.ChangeNumberOverview;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {
    private static final String CONTACT = "15550100002@s.whatsapp.net";

    /** Home, Settings, Account, Change number: the server moves the account, the chat's contact is told, the new number is stored. */
    @Test
    public void numberIsChangedOnTheServerAndTheContactIsTold() throws Exception {
        // ChangeNumberManager is reset as well, so state from an earlier change cannot carry over.
        SingletonReset.resetConnectedApp(ChangeNumberManager.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "id1"), 1000L);
        hello.setText("hello");
        MessageStore.getInstance().addMessage(hello);
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        // The peer connects before the app logs in, and try-with-resources closes it after the
        // test.
        try (PeerSocket peer = new PeerSocket(server.getPort(), CONTACT)) {
            // The peer's own login stanzas, "success" then "ib", are read first so that later
            // reads see only traffic the app caused.
            assertEquals("success", peer.next(10).tag);
            assertEquals("ib", peer.next(10).tag);
            MessagingClient.getInstance().login();

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The Home button in the action bar opens Settings, whose intent builds the next
            // activity.
            shadowOf(home).clickMenuItem(android.R.id.home);
            Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ArrayList<View> rows = new ArrayList<>();
            // The Account row is found by its label text, because it has no id to look up.
            settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_account), View.FIND_VIEWS_WITH_TEXT);
            rows.get(0).performClick();
            SettingsAccount account = Robolectric.buildActivity(SettingsAccount.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // The preference's click listener is called directly, with a null preference.
            account.findPreference("change_number").getOnPreferenceClickListener().onPreferenceClick(null);
            ChangeNumberOverview overview = Robolectric.buildActivity(ChangeNumberOverview.class, shadowOf(account).getNextStartedActivity()).setup().get();
            // Child 1 of the overview's root view leads to the entry screen. There, children 1 and
            // 2 are the country-code and number fields and child 3 submits.
            content(overview).getChildAt(1).performClick();
            ChangeNumber entry = Robolectric.buildActivity(ChangeNumber.class, shadowOf(overview).getNextStartedActivity()).setup().get();
            ((EditText) content(entry).getChildAt(1)).setText("44");
            ((EditText) content(entry).getChildAt(2)).setText("7700 900123");
            content(entry).getChildAt(3).performClick();

            // Skips any other stanzas until the notification arrives.
            ProtocolNode told = peer.next(10);
            while (!"notification".equals(told.tag)) {
                told = peer.next(10);
            }
            // The notification must come from the old JID with type "contacts", and its update
            // child must name 44 plus the digits without the space.
            assertEquals("notification 15550100001@s.whatsapp.net contacts 447700900123@s.whatsapp.net",
                    told.tag + " " + told.getAttribute("from") + " " + told.getAttribute("type") + " " + told.getChild("update").getAttribute("jid"));
            String success = entry.getString(R.string.change_number_success);
            // Up to 500 rounds of 10 ms with the looper idled, about 5 s, waiting for the success
            // dialog.
            for (int i = 0; i < 500 && !success.equals(messageText()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(success, messageText());
            // The stored number drops the space typed in the entry field.
            assertEquals("44 7700900123", AbTestConfig.getInstance().getCountryCode() + " " + AbTestConfig.getInstance().getPhoneNumber());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /** A contact moves to another number: its chat, opened from Home's list, shows the notice, and a tap on it tells the new number. */
    @Test
    public void contactsNumberChangeIsNoticedInTheChat() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "id1"), 1000L);
        hello.setText("hello");
        MessageStore.getInstance().addMessage(hello);
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try (PeerSocket peer = new PeerSocket(server.getPort(), CONTACT)) {
            MessagingClient.getInstance().login();
            // Sent from the contact's socket, this announces that the contact now uses the new
            // JID, with id "n1".
            peer.send(new ProtocolNode("notification", new Attribute[]{new Attribute("to", "15550100001@s.whatsapp.net"), new Attribute("type", "contacts"), new Attribute("id", "n1")},
                    new ProtocolNode[]{new ProtocolNode("update", new Attribute[]{new Attribute("jid", "447700900123@s.whatsapp.net")})}));
            // The notice is stored as a chat message keyed by the contact's JID, not from me, with
            // id "n1". Polling for up to 10 s waits for it.
            for (long deadline = System.currentTimeMillis() + 10000; MessageStore.getInstance().getMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "n1")) == null
                    && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }

            Conversation chat = HomePath.openFirstChat().get();
            // The notice is expected to be the last row, and child 1 of that row holds its text.
            int last = chat.adapter.getCount() - 1;
            View row = chat.adapter.getView(last, null, chat.listView);
            String notice = ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
            assertEquals("+1 555-010-0002 changed their phone number to +44 7700 900123", notice);
            // Clicking the notice row has to open a dialog whose message repeats the notice.
            chat.listView.performItemClick(row, last, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(notice, messageText());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /**
     * Returns the first child of android.R.id.content, that is the root view of the activity's
     * layout, whose children are reached by index.
     */
    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns null when no dialog has been shown or the latest one has no message view, so the
     * polling loop above can keep waiting.
     */
    private static String messageText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
