package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class WebActionHandlerTest {
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;

    @Test
    public void webClientSetsPushNameAndGetsTheServersAnswer() throws Exception {
        SingletonReset.reset(MessagingClient.class, ConnectionSession.class, MessageChannel.class, AppConfig2.class, AbTestConfig.class, WebActionHandler.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        try (ChatServer server = new ChatServer(0); Socket web = new Socket("127.0.0.1", server.getPort())) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            assertTrue(MessagingClient.getInstance().login());
            web.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(web.getInputStream());
            DataOutputStream out = new DataOutputStream(web.getOutputStream());
            write(out, new ProtocolNode("auth", new Attribute[]{new Attribute("jid", "web-1@web")}));
            assertEquals("success", read(in).tag);
            assertEquals("ib", read(in).tag);

            write(out, new ProtocolNode("web", new Attribute[]{new Attribute("to", ME), new Attribute("id", "w1"), new Attribute("tag", "t1"),
                    new Attribute("type", "set_push_name"), new Attribute("name", "Alice")}));
            ProtocolNode answer = read(in);

            assertEquals("web t1 200 " + ME, answer.tag + " " + answer.getAttribute("tag") + " " + answer.getAttribute("code") + " " + answer.getAttribute("from"));
            assertEquals("Alice", AbTestConfig.getInstance().preferences.getString("push_name", null));
            MessagingClient.getInstance().disconnect();
        }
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
