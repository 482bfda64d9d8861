/*
 * Feeds reader events into ConnectionHandler and checks the state they leave behind. The
 * dispatcher field turns each event into a Message and passes it through its callback's onMessage
 * to MessageHandler.dispatch. The handler processes that Message on its own looper, which the
 * tests run with idle() before asserting. ConnectionHandler, the XMPP handler and AppConfig are
 * reset before each test, and Clock is reset after it.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.NorviLin.constants.AppConstants;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.MessageHandler;
import com.NorviLin.messaging.ReaderThread;
import com.NorviLin.protocol.AppMessagingXmppHandler;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.StanzaKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHandlerTest {
    private ConnectionHandler handler;
    /** The reader's side: what the connection's ReaderCallback does with each event. */
    private final ReaderThread.StanzaDispatcher dispatcher = new ReaderThread.StanzaDispatcher(new ReaderThread.ReaderCallback() {
        public void onMessage(Message message) {
            MessageHandler.dispatch(message);
        }

        public void onStanzaAck(StanzaKey stanzaKey) {
        }

        public void onIqResult(String id, ProtocolNode protocolNode) {
        }

        public void onPing(long timestamp) {
        }

        public void onLogout() {
        }

        public void onError() {
        }
    });

    @Before
    public void setUp() throws ReflectiveOperationException {
        SingletonReset.reset(ConnectionHandler.class, AppMessagingXmppHandler.class, AppConfig.class);
        handler = ConnectionHandler.getInstance();
    }

    /** The clock set from the server's time stays with this test. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // serverTimeReplySetsClock moves the clock an hour ahead; resetting it keeps later tests
        // on local time.
        SingletonReset.reset(Clock.class);
    }

    private void idle() {
        // Runs the handler's looper, not the main one, because dispatched messages are handled
        // there.
        shadowOf(handler.getLooper()).idle();
    }

    @Test
    public void presenceEventReachesChatStatesAndObservers() {
        String raw = "15550001@" + JidUtils.USER_SERVER;
        Jid jid = JidResolver.getInstance().resolve(raw);
        List<Jid> told = new ArrayList<>();
        // The observer collects one JID per chat-state change, so the list size counts the events
        // that reached observers.
        handler.chatObservers.register(told::add);
        dispatcher.onPresenceUnavailable(raw, null, 1_500_000L);
        idle();
        assertEquals(Long.valueOf(1_500_000L), handler.contactStore.lastSeen.get(jid));
        dispatcher.onComposing(raw, null, "audio");
        idle();
        // Composing with media "audio" is expected to be stored with 1 as the pair's second value.
        assertEquals(Integer.valueOf(1), handler.contactStore.composing.get(jid).second);
        dispatcher.onComposingPaused(raw, null);
        idle();
        assertTrue(handler.contactStore.composing.isEmpty());
        // Unavailable, composing and paused make three notifications.
        assertEquals(3, told.size());
    }

    @Test
    public void serverTimeReplySetsClock() {
        // Server time one hour ahead of local time, in seconds.
        long serverSeconds = System.currentTimeMillis() / 1000L + 3600L;
        dispatcher.onServerTimeResponse(serverSeconds);
        idle();
        assertEquals(serverSeconds * 1000L, Clock.getInstance().timestampMs);
        // The clock now runs from the server's time: one hour ahead, minus a 100-second margin for
        // the test's own run time.
        assertTrue(Clock.getInstance().now() > System.currentTimeMillis() + 3500_000L);
    }

    @Test
    public void serverPropsReachRegisteredHandlerAndAppConfig() {
        Map<String, String> props = new HashMap<>();
        props.put("media", "32");
        props.put("max_participants", "301");
        // The config message carries version 7 and the props, and goes straight to MessageHandler
        // without the dispatcher.
        MessageHandler.dispatch(MessageBuilder.configMessage(7, 1, null, null, 0L, props));
        idle();
        assertEquals(32, AppConfig.mediaLimitMb);
        // A requested 301 participants is expected to come back as 300.
        assertEquals(300, AppConfig.maxParticipants);
        assertEquals(7, AppConfig.lastVersion);
        // The media limit is also written to the server-props preferences, not only to AppConfig.
        assertEquals(32, RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.serverPropsPrefName, Context.MODE_PRIVATE)
                .getInt("media_limit_mb", 0));
    }
}
