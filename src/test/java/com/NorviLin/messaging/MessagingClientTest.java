package com.NorviLin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NorviLin.AppConfig2;
import com.NorviLin.MessageAcker;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.PlainMessage;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.testserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessagingClientTest {
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;
    private static final String PEER = "15550100002@" + JidUtils.USER_SERVER;
    private ChatServer server;
    private MessagingClient client;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(MessagingClient.class, ConnectionSession.class, MessageChannel.class, MessageAcker.class, AppConfig2.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        client = MessagingClient.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        server.close();
    }

    @Test
    public void logsInAndIqGetsItsResult() throws Exception {
        assertTrue(client.login());
        assertTrue(ConnectionSession.getInstance().state.authenticated);
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        String id = MessageChannel.getInstance().nextId();

        MessageChannel.getInstance().sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", id), new Attribute("type", "get"), new Attribute("xmlns", "w:p")}), new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String answerId) {
                answers.add(answerId + " " + node.getAttribute("type"));
            }
        });

        assertEquals(id + " result", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void readReceiptRelayedToPeer() throws Exception {
        assertTrue(client.login());
        Socket peer = new Socket("127.0.0.1", server.getPort());
        peer.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        write(new DataOutputStream(peer.getOutputStream()), new ProtocolNode("auth", new Attribute[]{new Attribute("jid", PEER)}));
        assertEquals("success", read(in).tag);
        assertEquals("ib", read(in).tag);

        MessageAcker.getInstance().ackRead(new PlainMessage(new Message2.MessageKey(JidResolver.getInstance().resolve(PEER), false, "p1"), 0L, (byte) 0));
        ProtocolNode receipt = read(in);
        peer.close();

        assertEquals("receipt p1 " + ME + " read", receipt.tag + " " + receipt.getAttribute("id") + " " + receipt.getAttribute("from") + " " + receipt.getAttribute("type"));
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
