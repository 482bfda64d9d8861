/*
 * Runs an end-to-end test against a loopback ChatServer. The app logs in as a fixed number and
 * blocks the contact of its only chat through the chat menu and confirmation dialog, and the test
 * waits until the server's per-account blocklist holds that contact. It then wipes the local list
 * and the connection singletons, logs in again, and expects the block to come back from the server
 * and show as the chat's blocked bar.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    private static final String CONTACT = "15550100002@s.whatsapp.net";

    /** A contact blocked from its chat's menu goes to the server, and a fresh login (a device without the list) gets it back. */
    @Test
    public void blockMadeOnOneDeviceIsThereAfterAFreshLogin() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "id1"), 1000L);
        hello.setText("hello");
        // The stored message gives Home a chat with CONTACT, so openFirstChat opens it.
        MessageStore.getInstance().addMessage(hello);
        // Port 0 lets the server take a free port, and the debug chat host is then pointed at that
        // port on loopback.
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            MessagingClient.getInstance().login();
            Conversation chat = HomePath.openFirstChat().get();
            // Menu item 2 raises the confirmation dialog, and its positive button confirms the
            // block.
            shadowOf(chat).clickMenuItem(2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted.
            shadowOf(Looper.getMainLooper()).idle();
            // Polls for up to 10 s because the block reaches the server asynchronously. The
            // assertion after the loop reports the result whether or not the deadline was hit.
            for (long deadline = System.currentTimeMillis() + 10000; !server.blocklists.getOrDefault("15550100001@s.whatsapp.net", Collections.<String>emptySet()).contains(CONTACT)
                    && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }
            assertEquals(Collections.singleton(CONTACT), server.blocklists.get("15550100001@s.whatsapp.net"));

            MessagingClient.getInstance().disconnect();
            // Removing "block_list" and resetting the messaging and blocker singletons imitates a
            // device without the list, so after the next login only the server can supply it.
            AbTestConfig.getInstance().edit().remove("block_list").commit();
            SingletonReset.reset(MessagingClient.class, ConnectionSession.class, MessageChannel.class, ConnectionHandler.class, ContactBlocker.class);
            MessagingClient.getInstance().login();
            // Waits up to 10 s for the blocklist fetched after login to mark CONTACT as blocked
            // before the chat is opened.
            for (long deadline = System.currentTimeMillis() + 10000; !ContactBlocker.getInstance().isBlocked(CONTACT) && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }
            assertEquals(View.VISIBLE, HomePath.openFirstChat().get().findViewById(R.id.blocked_bar).getVisibility());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

}
