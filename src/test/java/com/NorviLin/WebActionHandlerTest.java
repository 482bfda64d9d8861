/*
 * Runs the phone app against a local ChatServer while a second PeerSocket logs in as a linked web
 * client, and checks the web requests WebActionHandler answers. Each test resets the connected
 * app's singletons, sets the app's own number so its jid is ME, points the messaging client at the
 * server and logs in. The web socket always reads the "success" and "ib" nodes first, so the next
 * node read is the answer to the request sent. The tests cover setting the push name, listing a
 * chat's media, forwarding an open chat with its draft, and resuming with a chat list the phone
 * does not share.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.messaging.MessagingManager;
import com.NorviLin.messaging.WebSession;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;
import com.NorviLin.testserver.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActionHandlerTest {
    /**
     * The app's own jid; cc "1" plus ph "5550100001" below make the same number, so the web client
     * addresses requests to it and answers come from it.
     */
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    @Test
    public void webClientSetsPushNameAndGetsTheServersAnswer() throws Exception {
        // Only the handler's own singletons are named here; resetConnectedApp covers the rest of
        // the connected app.
        SingletonReset.resetConnectedApp(WebActionHandler.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Port 0 lets the server pick a free port; the web client logs in on that port, and
        // try-with-resources closes both after the test, even on a failed assertion.
        try (ChatServer server = new ChatServer(0); PeerSocket web = new PeerSocket(server.getPort(), "web-1@web")) {
            // The debug chat host sends the messaging client to the local server instead of its
            // usual host.
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            assertTrue(MessagingClient.getInstance().login());
            // These two nodes reach the web socket on login; they are read off first so they are
            // not taken for the request's answer.
            assertEquals("success", web.next(5).tag);
            assertEquals("ib", web.next(5).tag);

            // The tag "t1" is echoed back in the answer, which is how the client matches answers
            // to requests.
            web.send(new ProtocolNode("web", new Attribute[]{new Attribute("to", ME), new Attribute("id", "w1"), new Attribute("tag", "t1"),
                    new Attribute("type", "set_push_name"), new Attribute("name", "Alice")}));
            ProtocolNode answer = web.next(5);

            // One string checks four parts at once: node name "web", echoed tag, status code 200
            // and the phone's jid as sender.
            assertEquals("web t1 200 " + ME, answer.tag + " " + answer.getAttribute("tag") + " " + answer.getAttribute("code") + " " + answer.getAttribute("from"));
            // The push name is kept in the AbTestConfig preferences under "push_name".
            assertEquals("Alice", AbTestConfig.getInstance().preferences.getString("push_name", null));
            // Disconnecting before the try block closes the server keeps the client from seeing
            // its server vanish mid-session.
            MessagingClient.getInstance().disconnect();
        }
    }

    @Test
    public void webClientListsAChatsMediaAndGetsTheChatForwarded() throws Exception {
        SingletonReset.resetConnectedApp(WebActionHandler.class, WebSession.class, MessagingManager.class, DraftStore.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Three messages in one chat, in time order: a text at 1000, a video message "img1" at
        // 2000 and a text at 3000.
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ANN), false, "a1"), 1000L);
        hello.setText("hello");
        MessageStore.getInstance().addMessage(hello);
        VideoMessage2 photo = new VideoMessage2(new MessageKey(hello.key.remoteJid, false, "img1"), 2000L);
        // An empty MediaData is enough for the message to be stored and counted as media.
        photo.mediaData = new MediaData();
        MessageStore.getInstance().addMessage(photo);
        TextMessage bye = new TextMessage(new MessageKey(hello.key.remoteJid, false, "a3"), 3000L);
        bye.setText("bye");
        MessageStore.getInstance().addMessage(bye);
        try (ChatServer server = new ChatServer(0); PeerSocket web = new PeerSocket(server.getPort(), "web-1@web")) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            assertTrue(MessagingClient.getInstance().login());
            assertEquals("success", web.next(5).tag);
            assertEquals("ib", web.next(5).tag);

            // The chat's media only: the photo, not the texts around it, with the media counts.
            web.send(new ProtocolNode("web", new Attribute[]{new Attribute("to", ME), new Attribute("id", "w2"), new Attribute("tag", "t2"),
                    new Attribute("type", "media"), new Attribute("jid", ANN), new Attribute("count", "10")}));
            // The answer has type "messages" and holds only the video, with "media" children
            // giving counts per kind.
            ProtocolNode list = web.next(5);
            assertEquals("t2 messages", list.getAttribute("tag") + " " + list.getAttribute("type"));
            List<ProtocolNode> messages = list.getChildren("message");
            assertEquals(1, messages.size());
            assertEquals("img1", messages.get(0).getAttribute("id"));
            // The "all_media" count is 1: the video is the chat's only media message.
            assertEquals("1", list.getChildren("media").stream().filter(m -> "all_media".equals(m.getAttribute("type"))).findFirst().get().getAttribute("count"));

            // The linked client is offered the chat: the draft goes and the client gets the chat.
            Conversation c = HomePath.openChat(ANN);
            View forward = c.findViewById(R.id.web_forward);
            // The forward control shows in the open chat while the web client is linked.
            assertEquals(View.VISIBLE, forward.getVisibility());
            ((EditText) c.findViewById(R.id.entry)).setText("see you");
            // The typed "see you" is the draft that goes with the chat.
            forward.performClick();
            ProtocolNode handed = web.next(5);
            // The web client gets a "forward" node from the phone whose "chat" child names ANN.
            assertEquals("web forward " + ME + " " + ANN, handed.tag + " " + handed.getAttribute("type") + " " + handed.getAttribute("from") + " " + handed.getChild("chat").getAttribute("jid"));
            // The entry box is cleared at once on click.
            assertEquals("", ((EditText) c.findViewById(R.id.entry)).getText().toString());
            // The draft store is updated by posted work, so the main looper is idled before the
            // stored draft is read.
            shadowOf(Looper.getMainLooper()).idle();
            // An empty string, not null, is stored for the chat once its draft is handed off.
            assertEquals("", DraftStore.getInstance().get(hello.key.remoteJid));
            MessagingClient.getInstance().disconnect();
        }
    }

    @Test
    public void resumeSendsTheChatsTheClientLacksThenTheirMessages() throws Exception {
        SingletonReset.resetConnectedApp(WebActionHandler.class, WebSession.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Two texts in ANN's chat, "a1" at 1000 and "a2" at 2000.
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ANN), false, "a1"), 1000L);
        hello.setText("hello");
        MessageStore.getInstance().addMessage(hello);
        TextMessage bye = new TextMessage(new MessageKey(hello.key.remoteJid, false, "a2"), 2000L);
        bye.setText("bye");
        MessageStore.getInstance().addMessage(bye);
        try (ChatServer server = new ChatServer(0); PeerSocket web = new PeerSocket(server.getPort(), "web-1@web")) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            assertTrue(MessagingClient.getInstance().login());
            assertEquals("success", web.next(5).tag);
            assertEquals("ib", web.next(5).tag);

            // A chat the client says it has but the phone does not is deleted there.
            web.send(new ProtocolNode("web", new Attribute[]{new Attribute("to", ME), new Attribute("id", "w3"), new Attribute("tag", "t3"), new Attribute("type", "resume")},
                    new ProtocolNode[]{new ProtocolNode("chat", new Attribute[]{new Attribute("jid", "15550100099@" + JidUtils.USER_SERVER)})}));
            ProtocolNode chats = web.next(5);
            // The answer to resume has type 6 and carries the session's token.
            assertEquals("t3 6", chats.getAttribute("tag") + " " + chats.getAttribute("type"));
            assertEquals(WebSession.getInstance().session.token, chats.getAttribute("token"));
            List<ProtocolNode> entries = chats.getChildren("chat");
            assertEquals(2, entries.size());
            // First entry: the chat the phone lacks, with action 2, so the client deletes it.
            assertEquals("15550100099@" + JidUtils.USER_SERVER + " 2", entries.get(0).getAttribute("jid") + " " + entries.get(0).getAttribute("action"));
            // Second entry: the phone's chat the client lacks, with action 0 and has_messages
            // true.
            assertEquals(ANN + " 0 true", entries.get(1).getAttribute("jid") + " " + entries.get(1).getAttribute("action") + " " + entries.get(1).getAttribute("has_messages"));
            // The chat's messages come in a separate node after the chat list.
            ProtocolNode pushed = web.next(5);
            StringBuilder ids = new StringBuilder(pushed.getAttribute("type"));
            for (ProtocolNode message : pushed.getChildren("message")) {
                ids.append(' ').append(message.getAttribute("id"));
            }
            // The pushed node must have type 2 and list a1 then a2 in time order, allowing one
            // other id of word characters before them.
            assertTrue(ids.toString(), ids.toString().matches("2( \\w+)? a1 a2"));

            // Paging on from a message the phone does not have finds nothing.
            web.send(new ProtocolNode("web", new Attribute[]{new Attribute("to", ME), new Attribute("id", "w4"), new Attribute("tag", "t4"), new Attribute("type", "messages"),
                    new Attribute("jid", ANN), new Attribute("msg_id", "gone"), new Attribute("newer", "true"), new Attribute("count", "5")}));
            ProtocolNode missing = web.next(5);
            assertEquals("t4 404", missing.getAttribute("tag") + " " + missing.getAttribute("code"));
            MessagingClient.getInstance().disconnect();
        }
    }
}
