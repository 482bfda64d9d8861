/*
 * Runs MessagingClient against a local ChatServer. setUp resets the connected app singletons,
 * stores a country code and phone number, starts the server on a free port and points the debug
 * chat host at it. tearDown disconnects the client before closing the server. The tests log in and
 * send iq stanzas through MessageChannel, waiting for their ResponseCallback. They also push
 * server notifications and poll shared configuration until it changes, and relay a read receipt to
 * a second socket logged in as the peer.
 */
package com.NorviLin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NorviLin.MessageAcker;
import com.NorviLin.PeerSocket;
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
        SingletonReset.resetConnectedApp(com.NorviLin.protocol.AppMessagingXmppHandler.class, com.NorviLin.ExpirationManager.class);
        // The stored cc 1 and ph 5550100001 concatenate to the number in ME, so nodes the server
        // addresses to ME reach this client.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Port 0 lets the system pick a free port, which getPort reads back for the chat host.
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
        // The id comes from the channel's own nextId, and the callback receives it back as
        // answerId, which is how the answer is matched.
        String id = MessageChannel.getInstance().nextId();

        MessageChannel.getInstance().sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", id), new Attribute("type", "get"), new Attribute("xmlns", "w:p")}), new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String answerId) {
                answers.add(answerId + " " + node.getAttribute("type"));
            }
        });

        // poll waits up to 5 seconds and returns null on timeout, which then fails the equality.
        assertEquals(id + " result", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void serverPropsExpirationAndLogoutAreActedOn() throws Exception {
        // The server advertises 301 and the test waits for 300. Later, 401 is sent and 400
        // awaited, so the client is expected to keep one less than the advertised value.
        server.props.put("max_participants", "301");
        assertTrue(client.login());
        await(() -> com.NorviLin.AppConfig.maxParticipants == 300);

        // a notification that is acked: the ack goes back to the server (the writer still sends after it)
        server.send(ME, new ProtocolNode("notification", new Attribute[]{new Attribute("id", "n3"), new Attribute("type", "contacts")},
                new ProtocolNode[]{new ProtocolNode("remove", new Attribute[]{new Attribute("jid", PEER)})}));
        ProtocolNode props = new ProtocolNode("props", new Attribute[]{new Attribute("version", "2"), new Attribute("protocol", "1")},
                new ProtocolNode[]{new ProtocolNode("prop", new Attribute[]{new Attribute("name", "max_participants"), new Attribute("value", "401")})});
        // Expiry is 30 days ahead in seconds: now / 1000 plus 30 * 24 * 3600 = 2592000. The
        // preference is expected in milliseconds, hence expiry * 1000L below.
        long expiry = System.currentTimeMillis() / 1000L + 30L * 24L * 3600L;
        server.send(ME, new ProtocolNode("notification", new Attribute[]{new Attribute("id", "n1"), new Attribute("type", "server")},
                new ProtocolNode[]{props, new ProtocolNode("expiration", new Attribute[]{new Attribute("t", String.valueOf(expiry))})}));
        await(() -> com.NorviLin.AppConfig.maxParticipants == 400);
        await(() -> AbTestConfig.getInstance().preferences.getLong("client_expiration_time", 0L) == expiry * 1000L);
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        // This iq goes out after the notifications on the same connection. Its answer shows the
        // connection still carries requests and responses after them.
        MessageChannel.getInstance().sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", "i1"), new Attribute("type", "get"), new Attribute("xmlns", "w:p")}), new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String answerId) {
                answers.add(answerId);
            }
        });
        assertEquals("i1", answers.poll(5, TimeUnit.SECONDS));

        // A logout notification is expected to set loggedOut on ConnectionSession. After a
        // disconnect, a new login must then fail.
        server.send(ME, new ProtocolNode("notification", new Attribute[]{new Attribute("id", "n2"), new Attribute("type", "server")},
                new ProtocolNode[]{new ProtocolNode("logout", null)}));
        await(() -> ConnectionSession.getInstance().loggedOut);
        client.disconnect();
        assertFalse(client.login());
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so posted work runs. The final assert turns a timeout into a failure.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void readReceiptRelayedToPeer() throws Exception {
        assertTrue(client.login());
        // A second connection to the same server acts as PEER. Its first two nodes, success and
        // ib, are read off before the receipt can be the next node.
        PeerSocket peer = new PeerSocket(server.getPort(), PEER);
        assertEquals("success", peer.next(5).tag);
        assertEquals("ib", peer.next(5).tag);

        // Acknowledging message p1 from PEER as read should reach PEER as a read receipt from ME
        // with the same id.
        MessageAcker.getInstance().ackRead(new PlainMessage(new Message2.MessageKey(JidResolver.getInstance().resolve(PEER), false, "p1"), 0L, (byte) 0));
        ProtocolNode receipt = peer.next(5);
        peer.close();

        assertEquals("receipt p1 " + ME + " read", receipt.tag + " " + receipt.getAttribute("id") + " " + receipt.getAttribute("from") + " " + receipt.getAttribute("type"));
    }
}
