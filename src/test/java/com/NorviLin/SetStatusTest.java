/*
 * Sets the profile "about" text through the app's own screens, with a PeerSocket on a local
 * ChatServer playing a second user. openSetStatus walks from home through Settings to Profile
 * info. The test types text with padding, checks the trimmed value on screen, then has the peer
 * repeat a usync query until the server returns the new status. Finally it resets the stores, as a
 * restart would, and opens the screen again to check that the value was kept.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ContactStore;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetStatusTest {
    /**
     * This jid is the "cc" value "1" joined to the "ph" value "5550100001" stored by the test.
     */
    private static final String ME = "15550100001@s.whatsapp.net";

    /** Home, Settings, Profile info: the typed about is kept after a restart and a contact's sync shows it. */
    @Test
    public void typedAboutIsKeptAfterARestartAndSeenByAContact() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        // The peer logs in as 15550100002 before this client connects, so it can query the account
        // as another user.
        try (PeerSocket peer = new PeerSocket(server.getPort(), "15550100002@s.whatsapp.net")) {
            MessagingClient.getInstance().login();
            SetStatus screen = openSetStatus();
            screen.findViewById(R.id.status_text).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText("  Hiking  ");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen shows "Hiking": the surrounding spaces typed into the dialog are trimmed.
            assertEquals("Hiking", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());

            // The peer's first stanzas are expected in this order, "success" and then "ib", and
            // are consumed here so the next read is the usync answer.
            assertEquals("success", peer.next(10).tag);
            assertEquals("ib", peer.next(10).tag);
            String seen = null;
            // The query is repeated for up to 10 s because the new status may reach the server
            // some time after the screen updates.
            for (long deadline = System.currentTimeMillis() + 10000; seen == null && System.currentTimeMillis() < deadline; ) {
                peer.send(new ProtocolNode("iq", new Attribute[]{new Attribute("id", "s1"), new Attribute("type", "get"), new Attribute("xmlns", "usync")},
                        new ProtocolNode[]{new ProtocolNode("usync", null, new ProtocolNode[]{new ProtocolNode("user", new Attribute[]{new Attribute("jid", ME)})})}));
                // A null status child means the server has not stored it yet; the loop then asks
                // again.
                ProtocolNode status = peer.next(10).getChild("usync").getChild("user").getChild("status");
                seen = status == null ? null : new String(status.data, StandardCharsets.UTF_8);
            }
            assertEquals("Hiking", seen);
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }

        // Clearing these singletons forces the reopened screen to read the status back from
        // storage instead of memory.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        assertEquals("Hiking", ((TextView) openSetStatus().findViewById(R.id.status_text)).getText().toString());
    }

    /**
     * The home menu item android.R.id.home opens Settings, the row is found by its visible Profile
     * info text and clicked, and each next activity is built from the intent the previous one
     * started.
     */
    private static SetStatus openSetStatus() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_profile_info), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return Robolectric.buildActivity(SetStatus.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }
}
