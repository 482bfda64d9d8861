package com.NorviLin;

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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetStatusTest {
    private static final String ME = "15550100001@s.whatsapp.net";

    /** Home, Settings, Profile info: the typed about is kept after a restart and a contact's sync shows it. */
    @Test
    public void typedAboutIsKeptAfterARestartAndSeenByAContact() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), 0).edit().putBoolean("auto_updates_check", true).commit();
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try (Socket peer = new Socket("127.0.0.1", server.getPort())) {
            MessagingClient.getInstance().login();
            SetStatus screen = openSetStatus();
            screen.findViewById(R.id.status_text).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText("  Hiking  ");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Hiking", ((TextView) screen.findViewById(R.id.status_text)).getText().toString());

            peer.setSoTimeout(10000);
            DataInputStream peerIn = new DataInputStream(peer.getInputStream());
            DataOutputStream peerOut = new DataOutputStream(peer.getOutputStream());
            write(peerOut, new ProtocolNode("auth", new Attribute[]{new Attribute("jid", "15550100002@s.whatsapp.net")}));
            assertEquals("success", read(peerIn).tag);
            assertEquals("ib", read(peerIn).tag);
            String seen = null;
            for (long deadline = System.currentTimeMillis() + 10000; seen == null && System.currentTimeMillis() < deadline; ) {
                write(peerOut, new ProtocolNode("iq", new Attribute[]{new Attribute("id", "s1"), new Attribute("type", "get"), new Attribute("xmlns", "usync")},
                        new ProtocolNode[]{new ProtocolNode("usync", null, new ProtocolNode[]{new ProtocolNode("user", new Attribute[]{new Attribute("jid", ME)})})}));
                ProtocolNode status = read(peerIn).getChild("usync").getChild("user").getChild("status");
                seen = status == null ? null : new String(status.data, StandardCharsets.UTF_8);
            }
            assertEquals("Hiking", seen);
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }

        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        assertEquals("Hiking", ((TextView) openSetStatus().findViewById(R.id.status_text)).getText().toString());
    }

    private static SetStatus openSetStatus() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_profile_info), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return Robolectric.buildActivity(SetStatus.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void write(DataOutputStream out, ProtocolNode node) throws Exception {
        byte[] frame = node.toBytes();
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    private static ProtocolNode read(DataInputStream in) throws Exception {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return ProtocolNode.fromBytes(frame);
    }
}
