/*
 * Tests voice call signalling between the app and a second client on a loopback ChatServer, with
 * PeerSocket acting as Bob. setUp logs the app in as 15550100001, names the peer's contact Bob and
 * seeds a chat so that Home's first chat is Bob's. The peer then connects, and setUp waits for its
 * "ib" stanza. Each test drives the call screen, VoipActivityV2, either from the chat's call
 * button or from an offer the peer sends. awaitAction reads what the peer received by draining its
 * queue. tearDown disconnects the client before closing the peer and the server.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static com.NorviLin.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallOffer2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;
import com.lanvedor.voipcalling.Voip;
import com.lanvedor.voipcalling.VoipActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Calls between the app and a peer on the loopback ChatServer, signalled through the call protocol. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * ME matches the country code and number stored in setUp.
     */
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;
    private static final String PEER = "15550100002@" + JidUtils.USER_SERVER;
    private ChatServer server;
    private PeerSocket peer;

    @Before
    public void setUp() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        // Setting the display name is what makes the call screens read "Bob".
        ChatEntry2 bob = ContactStore.getInstance().getContact(jid(PEER));
        bob.displayName = "Bob";
        ContactStore.getInstance().update(bob);
        TextMessage hello = new TextMessage(new MessageKey(jid(PEER), false, "h1"), System.currentTimeMillis());
        hello.setText("hello");
        // The seeded message makes Bob's chat the first one on Home.
        MessageStore.getInstance().addMessage(hello);
        // Login must succeed before the peer connects, or the peer's stanzas would have no one to
        // reach.
        assertEquals(true, MessagingClient.getInstance().login());
        peer = new PeerSocket(server.getPort(), PEER);
        // Waiting for "ib" ensures the peer's session is fully up before any test sends or expects
        // call stanzas.
        peer.await("ib");
    }

    @After
    public void tearDown() throws Exception {
        MessagingClient.getInstance().disconnect();
        peer.close();
        server.close();
    }

    /** Home, Bob's chat, its call button: the call screen calls Bob, Bob gets the offer naming the caller, the chat shows the return-to-call bar, which opens the call again. */
    @Test
    public void callFromTheChatRingsThePeer() throws Exception {
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        VoipActivityV2 screen = call(chat);
        // Peer name and status are joined into one string so a single assertion covers both views.
        assertEquals("Bob Calling", text(screen, R.id.voip_peer) + " " + text(screen, R.id.voip_status));

        // The first "call" stanza Bob receives is the app's offer.
        ProtocolNode stanza = peer.await("call");
        assertEquals(ME, stanza.getAttribute("from"));
        CallOffer2 offer = CallOffer2.fromProtocolTreeNode(stanza.getChild("offer"), 0);
        // The app must name itself as call creator and offer only opus.
        assertEquals(ME + " [opus]", offer.callCreator + " " + Arrays.toString(offer.audioEncodings));
        // call() paused the chat, so it is resumed here to check the return-to-call bar shown
        // while the call is active.
        chat.resume();
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.call_bar).getVisibility());
        chat.get().findViewById(R.id.call_bar).performClick();
        // The bar's click restarts the call screen for the peer, seen through the "jid" extra of
        // the started intent.
        assertEquals(PEER, shadowOf(chat.get()).getNextStartedActivity().getStringExtra("jid"));

        screen.findViewById(R.id.voip_end).performClick();
        // The terminate Bob gets must carry the same call-id as the offer.
        assertEquals("terminate " + offer.callId, awaitAction("terminate"));
    }

    /** Bob calls: the incoming screen shows him with Accept and Decline; Accept connects the app and Bob gets the accept; Bob's End closes the screen. */
    @Test
    public void incomingCallShowsTheCallerAndAcceptConnectsBoth() throws Exception {
        HomePath.openFirstChat();
        // A hand-built offer from Bob: call-id CALL1, creator PEER, opus at 16000 and a net node
        // with medium 3.
        peer.send(new ProtocolNode("call", new Attribute[]{new Attribute("to", ME), new Attribute("id", "c1")}, new ProtocolNode[]{
                new ProtocolNode("offer", new Attribute[]{new Attribute("call-id", "CALL1"), new Attribute("call-creator", PEER)}, new ProtocolNode[]{
                        new ProtocolNode("audio", new Attribute[]{new Attribute("enc", "opus"), new Attribute("rate", "16000")}),
                        new ProtocolNode("net", new Attribute[]{new Attribute("medium", "3")})})}));
        // await polls until the app starts an activity. Robolectric does not launch it, so the
        // screen is built from that intent on the next line.
        Intent incoming = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        VoipActivityV2 screen = Robolectric.buildActivity(VoipActivityV2.class, incoming).setup().get();
        assertEquals("Bob Call incoming", text(screen, R.id.voip_peer) + " " + text(screen, R.id.voip_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voip_decline).getVisibility());

        // Accept has to send "accept CALL1" to Bob, switch the status to connected and hide the
        // accept button.
        screen.findViewById(R.id.voip_accept).performClick();
        assertEquals("accept CALL1", awaitAction("accept"));
        assertEquals("Call connected", text(screen, R.id.voip_status));
        assertEquals(View.GONE, screen.findViewById(R.id.voip_accept).getVisibility());

        // Bob ends the call. The screen finishing and Voip.getPeerJid returning null show the app
        // cleared its call state.
        peer.send(action("terminate", "CALL1", PEER));
        await(() -> screen.isFinishing() ? screen : null);
        assertEquals(null, Voip.getPeerJid());
    }

    /** Bob accepts the app's call: the screen shows it connected; End closes it, Bob gets the terminate and the return-to-call bar goes. */
    @Test
    public void endOnOneSideClosesBoth() throws Exception {
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        VoipActivityV2 screen = call(chat);
        String callId = CallOffer2.fromProtocolTreeNode(peer.await("call").getChild("offer"), 0).callId;
        // Bob's accept names ME as creator because the app placed this call, and it carries Bob's
        // opus audio.
        peer.send(action("accept", callId, ME, new ProtocolNode("audio", new Attribute[]{new Attribute("enc", "opus"), new Attribute("rate", "16000")})));
        // The accept arrives asynchronously, so the test waits for the status text before it ends
        // the call.
        await(() -> text(screen, R.id.voip_status).equals("Call connected") ? screen : null);

        screen.findViewById(R.id.voip_end).performClick();
        assertEquals("terminate " + callId, awaitAction("terminate"));
        await(() -> screen.isFinishing() ? screen : null);
        chat.resume();
        // After the call ends the return-to-call bar must be gone once the chat resumes.
        assertEquals(View.GONE, chat.get().findViewById(R.id.call_bar).getVisibility());
    }

    /** A call declined: Bob's decline of the app's call closes its screen and the bar; the app's Decline of Bob's call sends him the reject. */
    @Test
    public void declinedCallClosesTheCallersScreen() throws Exception {
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        VoipActivityV2 screen = call(chat);
        String callId = CallOffer2.fromProtocolTreeNode(peer.await("call").getChild("offer"), 0).callId;
        // Bob rejects the app's call, which has to close the caller's screen.
        peer.send(action("reject", callId, ME));
        await(() -> screen.isFinishing() ? screen : null);
        chat.resume();
        assertEquals(View.GONE, chat.get().findViewById(R.id.call_bar).getVisibility());

        // A second incoming offer, CALL2, this time without a net node, is used to test the app's
        // own Decline.
        peer.send(new ProtocolNode("call", new Attribute[]{new Attribute("to", ME), new Attribute("id", "c2")}, new ProtocolNode[]{
                new ProtocolNode("offer", new Attribute[]{new Attribute("call-id", "CALL2"), new Attribute("call-creator", PEER)}, new ProtocolNode[]{
                        new ProtocolNode("audio", new Attribute[]{new Attribute("enc", "opus"), new Attribute("rate", "16000")})})}));
        VoipActivityV2 incoming = Robolectric.buildActivity(VoipActivityV2.class, await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup().get();
        incoming.findViewById(R.id.voip_decline).performClick();
        assertEquals("reject CALL2", awaitAction("reject"));
        await(() -> incoming.isFinishing() ? incoming : null);
    }

    /** The chat's Call menu item, and the call screen it opens (on top of the chat). */
    private static VoipActivityV2 call(ActivityController<Conversation> chat) {
        ((android.support.v7.widget.Toolbar) chat.get().findViewById(R.id.action_bar)).getMenu().findItem(1).getActionView().performClick();
        chat.pause();
        return Robolectric.buildActivity(VoipActivityV2.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
    }

    /** &lt;call to=PEER-or-ME&gt;&lt;tag call-id call-creator&gt;children&lt;/tag&gt;&lt;/call&gt; from Bob to the app. */
    private static ProtocolNode action(String tag, String callId, String creator, ProtocolNode... children) {
        return new ProtocolNode("call", new Attribute[]{new Attribute("to", ME), new Attribute("id", tag + "1")}, new ProtocolNode[]{
                new ProtocolNode(tag, new Attribute[]{new Attribute("call-id", callId), new Attribute("call-creator", creator)}, children)});
    }

    /** "tag call-id" of the next call stanza Bob gets holding a tag. */
    private String awaitAction(String tag) throws Exception {
        return await(() -> {
            for (ProtocolNode node = peer.received.poll(); node != null; node = peer.received.poll()) {
                if ("call".equals(node.tag) && node.getChild(tag) != null) {
                    return tag + " " + node.getChild(tag).getAttribute("call-id");
                }
            }
            return null;
        });
    }

    /**
     * Reads a call screen TextView's current text, used to compare peer name and status.
     */
    private static String text(VoipActivityV2 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }
}
