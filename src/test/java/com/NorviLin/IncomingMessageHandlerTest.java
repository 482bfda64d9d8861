/*
 * Runs the app's messaging against a local ChatServer and a second client, a PeerSocket logged in
 * as PEER that uses libsignal with an in-memory store. Each test logs the app in, connects the
 * peer, and then sends stanzas or stores outgoing messages. It waits with await for the row,
 * receipt, notification or screen it expects. The peer starts sessions from the app's bundle on
 * the server (peerSession), or uploads its own keys first (uploadPeerKeys) when the app writes
 * first. Every plaintext carries three bytes of padding, stripped by the value of its last byte.
 */
package com.NorviLin;

import android.content.Context;
import android.provider.ContactsContract;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.NorviLin.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedor.plus.Utils;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.LiveLocationActivity;
import com.NorviLin.location.LiveLocationManager;
import com.NorviLin.location.LocationUpdateScheduler;
import com.NorviLin.localizedtext.ActionMessage.CallProto;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.PaymentsMessageHandler;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.payments.ui.PaymentTransactionDetailsActivity;
import com.NorviLin.payments.ui.PaymentTransactionHistoryActivity;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.PlainMessage;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app is 15550100001; a second client, 15550100002, writes to it with the Signal library through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageHandlerTest {
    /**
     * The app's own jid; setUp stores country code "1" and number "5550100001", and joined
     * together they form its user part.
     */
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;
    private static final String PEER_USER = "15550100002";
    /**
     * PEER_USER is kept separate because libsignal addresses, sender key names and AddressBook use
     * the bare number, while stanzas use the full jid.
     */
    private static final String PEER = PEER_USER + "@" + JidUtils.USER_SERVER;
    /**
     * JUnit makes a new instance for each test, so each peer gets a new identity key pair and
     * registration id, and no session carries over between tests.
     */
    private final InMemorySignalProtocolStore peerStore = new InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));
    private ChatServer server;
    private PeerSocket peer;

    @Before
    public void setUp() throws Exception {
        SingletonReset.resetConnectedApp();
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Created on port 0, with the real port read back through getPort for the debug host
        // below.
        server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        MessagingClient.getInstance().disconnect();
        // Some tests never call connectPeer, so peer may still be null here.
        if (peer != null) {
            peer.close();
        }
        // Closed last, after both clients have let go of their connections.
        server.close();
    }

    @Test
    public void encryptedMessageIsDecryptedStoredUnreadAndAcked() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // The first message of a session built from a bundle is a PreKeySignalMessage, which is
        // why the enc below is typed pkmsg.
        byte[] ciphertext = peerSession().encrypt(pad(new CallProto.SendContext().getBuilder().setText("hello").d().toByteArray())).serialize();

        peer.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "m1"), new Attribute("to", ME), new Attribute("type", "text")},
                new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "pkmsg")}, ciphertext)}));

        ProtocolNode receipt = peer.await("receipt");
        Message2 stored = MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "m1"));
        // A delivery receipt carries no type attribute, so getAttribute returns null and the
        // joined string ends in "null".
        assertEquals("m1 " + ME + " null", receipt.getAttribute("id") + " " + receipt.getAttribute("from") + " " + receipt.getAttribute("type"));
        assertEquals("hello", stored.getText());
        // One incoming message leaves the chat with one unseen message.
        assertEquals(1, ChatStore.getInstance().getUnseenCount(jid(PEER)));
    }

    @Test
    public void messageFromANumberOutsideTheAddressBookSyncsItsContact() throws Exception {
        // Set before login, so the server already has the peer's status when the app asks about
        // the unknown sender.
        server.statuses.put(PEER, "at the gym");
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();

        sendEncrypted(peerSession(), "m4", null, "hi");

        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "m4")));
        // The status text arrives only through the contact sync that the message starts, so it is
        // awaited separately after the message.
        assertEquals("at the gym", await(() -> ContactStore.getInstance().getContact(jid(PEER)).statusText));
        assertTrue(ContactStore.getInstance().getContact(jid(PEER)).registered);
    }

    @Test
    public void messageWithoutSessionGetsRetryReceipt() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // The session message inside a first message, sent alone: the app has no session for it.
        byte[] whisper = new PreKeySignalMessage(peerSession().encrypt(pad("x".getBytes(UTF_8))).serialize()).getWhisperMessage().serialize();

        // Sent as msg rather than pkmsg, so the app gets nothing to build a session from and
        // cannot decrypt.
        peer.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "m2"), new Attribute("to", ME), new Attribute("type", "text")},
                new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, whisper)}));

        ProtocolNode retry = peer.await("receipt", "retry");
        // The first retry has count 1, and the receipt also carries a registration child of four
        // bytes.
        assertEquals("m2 1", retry.getAttribute("id") + " " + retry.getChild("retry").getAttribute("count"));
        assertEquals(4, retry.getChild("registration").data.length);
        // The undecryptable message is never stored.
        assertNull(MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "m2")));
    }

    @Test
    public void typedMessageGoesEncryptedAndItsStatusMovesOnWithAckAndReceipt() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // The peer's keys go to the server first, because here the app starts the session and must
        // fetch the peer's bundle.
        uploadPeerKeys();
        Message2 typed = new PlainMessage(new Message2.MessageKey(jid(PEER), true, "o1"), System.currentTimeMillis(), (byte) 0);
        typed.setText("hi there");

        // Storing an outgoing message is what sends it; the test makes no send call.
        MessageStore.getInstance().addMessage(typed);

        ProtocolNode enc = peer.await("message").getChild("enc");
        // The app's address is its bare number at device 0, the same SignalProtocolAddress the
        // peer uses everywhere in this class.
        byte[] padded = new SessionCipher(peerStore, new SignalProtocolAddress("15550100001", 0)).decrypt(new PreKeySignalMessage(enc.data));
        // Padding is removed by its last byte: a 10-byte proto padded to 13 ends in 3, so copyOf
        // keeps 13 - 3 = 10 bytes.
        assertEquals("pkmsg hi there", enc.getAttribute("type") + " " + CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1])).text);
        // The status reaches 4 with no action from the peer, and reaches 13 only after the peer's
        // read receipt below.
        assertEquals(4, (int) await(() -> storedStatus("o1", 4)));
        peer.send(new ProtocolNode("receipt", new Attribute[]{new Attribute("id", "o1"), new Attribute("to", ME), new Attribute("type", "read")}));
        assertEquals(13, (int) await(() -> storedStatus("o1", 13)));
    }

    /** A daily message scheduled two minutes ahead from the mod's Scheduled messages screen reaches the peer at its time, and again the next day. */
    @Test
    public void scheduledDailyMessageReachesThePeerAtItsTimeAndAgainTheNextDay() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        uploadPeerKeys();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        // The schedule row is found by its text in the settings window, and the first match is
        // clicked.
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.settings_gb_schedule), android.view.View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        com.gb.atnfas.ListMessageScheduled scheduled = Robolectric.buildActivity(com.gb.atnfas.ListMessageScheduled.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Menu item 1 of the list screen starts the add form built next.
        shadowOf(scheduled).clickMenuItem(1);
        com.gb.atnfas.AddMessage form = Robolectric.buildActivity(com.gb.atnfas.AddMessage.class, shadowOf(scheduled).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.edtName).requestFocus();
        // The name field is focused, then the contact comes back as the result of the activity the
        // form started. The result uses request code 324 and carries the peer's jid in extra a_b.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 324, new android.content.Intent().putExtra("a_b", PEER));
        ((TextView) form.findViewById(R.id.edtText)).setText("good morning");
        ((android.widget.Spinner) form.findViewById(R.id.spOptions)).setSelection(1);
        // The target is now plus two minutes; the form's date and time are all taken from this
        // Calendar.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.MINUTE, 2);
        form.findViewById(R.id.startDate).requestFocus();
        // The date and time listeners are private fields reached by reflection. Each field is
        // focused before its listener is called, as a user would tap it first.
        ReflectionHelpers.<android.app.DatePickerDialog.OnDateSetListener>getField(form, "startDateListener")
                .onDateSet(null, at.get(java.util.Calendar.YEAR), at.get(java.util.Calendar.MONTH), at.get(java.util.Calendar.DAY_OF_MONTH));
        form.findViewById(R.id.endDate).requestFocus();
        ReflectionHelpers.<android.app.DatePickerDialog.OnDateSetListener>getField(form, "endDateListener")
                .onDateSet(null, at.get(java.util.Calendar.YEAR) + 1, 0, 1);
        form.findViewById(R.id.btnTime).requestFocus();
        ReflectionHelpers.<android.app.TimePickerDialog.OnTimeSetListener>getField(form, "timeListener")
                .onTimeSet(null, at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        form.findViewById(R.id.fra_compose_schedule).performClick();

        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) form.getSystemService(android.content.Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The form takes hours and minutes only, so the expected trigger drops seconds and
        // milliseconds. A now of 10:07:42.500 gives 10:09:42.500 here and an expected trigger of
        // 10:09:00.000.
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), first.getTriggerAtMs());
        // Nothing has reached the peer before the alarm fires.
        assertNull(peer.received.poll());
        alarms.fireAlarm(first);
        assertEquals("good morning", receivedText());

        // Firing the first alarm leaves the next one scheduled, which must be exactly one day
        // later.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm nextDay = alarms.peekNextScheduledAlarm();
        at.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // at already has its seconds and milliseconds cleared, so adding one day gives the exact
        // second trigger.
        assertEquals(at.getTimeInMillis(), nextDay.getTriggerAtMs());
        alarms.fireAlarm(nextDay);
        assertEquals("good morning", receivedText());
    }

    /** The text of the next message that reaches the peer, decrypted. */
    private String receivedText() throws Exception {
        ProtocolNode enc = peer.await("message").getChild("enc");
        SessionCipher cipher = new SessionCipher(peerStore, new SignalProtocolAddress("15550100001", 0));
        // The first message of the app's session is a PreKeySignalMessage and later ones are plain
        // SignalMessages. The enc type tells which, and both decrypt through the same peerStore
        // session.
        byte[] padded = "pkmsg".equals(enc.getAttribute("type")) ? cipher.decrypt(new PreKeySignalMessage(enc.data)) : cipher.decrypt(new SignalMessage(enc.data));
        return CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1])).text;
    }

    @Test
    public void revokeGoesUnderTheRevokedIdAndTheModKeepsThePeersCopy() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        uploadPeerKeys();
        Message2 typed = new PlainMessage(new Message2.MessageKey(jid(PEER), true, "o2"), System.currentTimeMillis(), (byte) 0);
        typed.setText("oops");
        MessageStore.getInstance().addMessage(typed);
        SessionCipher peerCipher = new SessionCipher(peerStore, new SignalProtocolAddress("15550100001", 0));
        // The peer decrypts the sent message so its side of the session exists; peerCipher is
        // reused below for the peer's own messages.
        peerCipher.decrypt(new PreKeySignalMessage(peer.await("message").getChild("enc").data));
        await(() -> storedStatus("o2", 4));

        // The stored copy is passed back in, with false as the second argument.
        ChatManager.getInstance().revokeMessages(Collections.singletonList(MessageStore.getInstance().getMessageByKey(typed.key)), false);

        ProtocolNode revoke = peer.await("message");
        // The revoke goes out under the revoked message's own id o2 with edit 7, not under a new
        // id.
        assertEquals("o2 7", revoke.getAttribute("id") + " " + revoke.getAttribute("edit"));
        // The same from the peer: its message, then the revoke of it, which the app acks while the
        // mod's anti-revoke keeps the message readable.
        Message2.MessageKey received = new Message2.MessageKey(jid(PEER), false, "p1");
        sendEncrypted(peerCipher, "p1", null, "hello");
        await(() -> MessageStore.getInstance().getMessageByKey(received));
        // The first delivery of p1 is acked with a receipt that has no type.
        assertNull(peer.await("receipt").getAttribute("type"));
        // The peer's revoke reuses id p1 with edit "7" and an empty text. The app still acks it,
        // and the stored text stays "hello".
        sendEncrypted(peerCipher, "p1", "7", "");
        assertEquals("p1", peer.await("receipt").getAttribute("id"));
        assertEquals("hello", MessageStore.getInstance().getMessageByKey(received).getText());
    }

    @Test
    public void messageWrittenOfflineGoesOutAtLogin() throws Exception {
        // The peer connects and uploads its keys before the app logs in, so only the app is
        // offline while the message is written.
        connectPeer();
        uploadPeerKeys();
        Message2 typed = new PlainMessage(new Message2.MessageKey(jid(PEER), true, "o3"), System.currentTimeMillis(), (byte) 0);
        typed.setText("written offline");
        MessageStore.getInstance().addMessage(typed);
        // Gives the store 300 ms to take the message before login, so the send must come from the
        // messages still pending at login.
        TimeUnit.MILLISECONDS.sleep(300);

        assertEquals(true, MessagingClient.getInstance().login());

        ProtocolNode enc = peer.await("message").getChild("enc");
        byte[] padded = new SessionCipher(peerStore, new SignalProtocolAddress("15550100001", 0)).decrypt(new PreKeySignalMessage(enc.data));
        assertEquals("written offline", CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1])).text);
    }

    @Test
    public void openingAChatFromTheListSendsReadReceipts() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        SessionCipher cipher = peerSession();
        // The same cipher sends m3 and m5: the first goes out as pkmsg and the second as msg, by
        // sendEncrypted's type choice.
        sendEncrypted(cipher, "m3", null, "unread");
        assertNull(peer.await("receipt").getAttribute("type"));

        // The peer's chat is the only one, so the first row of Home's list opens it.
        ActivityController<Conversation> chat = HomePath.openFirstChat();

        assertEquals("m3", peer.await("receipt", "read").getAttribute("id"));
        // Opening the chat clears its unseen count as well as sending the read receipt for m3.
        assertEquals(0, ChatStore.getInstance().getUnseenCount(jid(PEER)));

        // a message that arrives while the chat is open is read at once
        sendEncrypted(cipher, "m5", null, "seen");
        assertEquals("m5", peer.await("receipt", "read").getAttribute("id"));
        // The controller is taken through pause, stop and destroy so the open chat does not
        // outlive the test.
        chat.pause().stop().destroy();
    }

    @Test
    public void chatsWidgetCountsNewMessagesAndTheirReading() throws Exception {
        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric hands a widget update sent to one provider to every provider that takes the action: the Plus widget is not placed
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof com.lanvedor.plus.WhatsAppWidgetProvider) {
                RuntimeEnvironment.getApplication().unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // The widget is placed for WidgetProvider with the chats layout, and its views are read
        // back through getViewFor.
        int widget = shadowOf(widgets).createWidget(com.NorviLin.appwidget.WidgetProvider.class, R.layout.widget_chats);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        SessionCipher cipher = peerSession();
        sendEncrypted(cipher, "w1", null, "one");
        // w1 is awaited before w2 is sent, so the two are stored one after the other.
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "w1")));
        sendEncrypted(cipher, "w2", null, "two");
        // The text is compared whole, so the widget must read exactly "2 unread messages" now and
        // "0 unread messages" after the chat opens.
        await(() -> "2 unread messages".equals(((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_chats_text)).getText().toString()) ? true : null);

        ActivityController<Conversation> chat = HomePath.openFirstChat();

        await(() -> "0 unread messages".equals(((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_chats_text)).getText().toString()) ? true : null);
        chat.pause().stop().destroy();
    }

    @Test
    public void detailsOfAMessageSentToThePeerShowItsDeliveryAndRead() throws Exception {
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // The peer writes first so that a chat row exists for openFirstChat.
        sendEncrypted(peerSession(), "d0", null, "hi");
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "d0")));
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        Conversation c = chat.get();
        ((TextView) c.findViewById(R.id.entry)).setText("see you");
        c.findViewById(R.id.send).performClick();
        // The id of the sent message is taken from the stanza the peer receives, and the receipts
        // below reuse it.
        String id = peer.await("message").getAttribute("id");
        // A receipt with no type raises the stored status to 5 and a read receipt raises it to 13;
        // each is awaited before the next one is sent.
        peer.send(new ProtocolNode("receipt", new Attribute[]{new Attribute("id", id), new Attribute("to", ME)}));
        await(() -> storedStatus(id, 5));
        peer.send(new ProtocolNode("receipt", new Attribute[]{new Attribute("id", id), new Attribute("to", ME), new Attribute("type", "read")}));
        await(() -> storedStatus(id, 13));

        // The list is measured and laid out at 480 by 800 so it has children: child 0 is the
        // received hi and child 1 the sent message.
        c.listView.measure(0, 0);
        c.listView.layout(0, 0, 480, 800);
        c.listView.showContextMenuForChild(c.listView.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The third item (position 2) of the message's context menu starts MessageDetailsActivity.
        items.performItemClick(items.getChildAt(2), 2, 2);
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        ListView recipients = (ListView) details.findViewById(android.R.id.list);
        String status = ((TextView) recipients.getAdapter().getView(0, null, recipients).findViewById(R.id.receipt_status)).getText().toString();
        // There must be one recipient, whose line starts with the read time and has the delivered
        // time on a second line.
        assertTrue(status, recipients.getAdapter().getCount() == 1 && status.startsWith("Read ") && status.contains("\nDelivered "));
        chat.pause().stop().destroy();
    }

    @Test
    public void peersMessageNotifiesWhileItsChatIsClosedOpensTheChatAndIsQuietWhileMuted() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        // Home is open while the chat is not, so the incoming message must notify.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        SessionCipher cipher = peerSession();
        sendEncrypted(cipher, "n1", null, "are you there?");

        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the peer's jid as tag and id 1.
        android.app.Notification shown = await(() -> shadowOf(manager).getNotification(PEER, 1));
        // Title, text and count are joined: the formatted peer number, the message text and a
        // count of 1.
        assertEquals("+1 555-010-0002: are you there? (1)", shadowOf(shown).getContentTitle() + ": " + shadowOf(shown).getContentText() + " (" + shown.number + ")");
        ActivityController<Conversation> chat = Robolectric.buildActivity(Conversation.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        assertEquals(PEER, chat.get().getIntent().getStringExtra("jid"));
        // Opening the chat from the notification's intent removes the notification.
        assertNull(shadowOf(manager).getNotification(PEER, 1));

        // Menu item 6 opens a dialog whose first list item is picked; the empty notification count
        // below shows the chat is then quiet.
        shadowOf(chat.get()).clickMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The chat is paused and stopped but not destroyed, so it is closed while the controller
        // is kept for the end.
        chat.pause().stop();
        sendEncrypted(cipher, "n2", null, "hello?");
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "n2")));
        shadowOf(Looper.getMainLooper()).idle();
        // n2 produces no notification at all.
        assertEquals(0, shadowOf(manager).size());
        chat.destroy();
    }

    @Test
    public void withTheServersRemoveOldChatNotificationsOnlyTheNewestChatKeepsItsNotification() throws Exception {
        // Set before login; the prop leads the app to turn on its static flag, which is awaited
        // next.
        server.props.put("remove_old_chat_notifications", "1");
        try {
            assertEquals(true, MessagingClient.getInstance().login());
            await(() -> AppConfig.removeOldChatNotifications ? true : null);
            for (String from : new String[]{PEER, "15550100003@" + JidUtils.USER_SERVER}) {
                // Incoming messages (fromMe false) are stored directly, one per chat, without the
                // peer. The main looper is idled after each, so each notification is posted before
                // the next message.
                com.NorviLin.protocol.media.TextMessage message = new com.NorviLin.protocol.media.TextMessage(new Message2.MessageKey(jid(from), false, "o-" + from), System.currentTimeMillis());
                message.setText("hi");
                MessageStore.getInstance().addMessage(message);
                shadowOf(Looper.getMainLooper()).idle();
            }

            android.service.notification.StatusBarNotification[] shown = ((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getActiveNotifications();
            assertEquals(1, shown.length);
            // Only the later sender's notification remains, tagged with its jid.
            assertEquals("15550100003@" + JidUtils.USER_SERVER, shown[0].getTag());
        } finally {
            // The static flag is restored to its default in finally, so other tests are not
            // affected.
            AppConfig.removeOldChatNotifications = AppConfig.removeOldChatNotificationsDefault;
        }
    }

    @Test
    public void paymentFromThePeerIsStoredAndShownInItsChatWithItsFormattedText() throws Exception {
        // The payment store and formatter are reset before the payment arrives, so earlier tests'
        // transactions are not seen.
        SingletonReset.reset(PaymentTransactionStore.class, PaymentMessageFormatter.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // sendPayment puts the transaction node beside the enc in one message: id t7, status 106,
        // amount 10 and ts 1500000000.
        sendPayment("p1", "lunch", transaction("t7", "106", "10", "1500000000"));

        PaymentTransaction stored = await(() -> PaymentTransactionStore.getInstance().getTransaction("p1", null));
        // The amount "10" is held as 10.00, a scale-2 value; type 2 and status 106 come from the
        // transaction's attributes.
        assertEquals("2 106 10.00 " + PEER, stored.type + " " + stored.status + " " + stored.amount.value + " " + stored.senderJid);
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        assertEquals("+1 555-010-0002 sent \u20b910.00 to You", ((TextView) ((ConversationRow) chat.get().adapter.getView(0, null, chat.get().listView)).getChildAt(1)).getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void transactionUpdateFromTheServerIsAckedAndChangesThePaymentInItsChat() throws Exception {
        SingletonReset.reset(PaymentTransactionStore.class, PaymentMessageFormatter.class, PaymentsManager.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        sendPayment("p2", "rent", transaction("t8", "102", "10", "1500000000"));
        await(() -> PaymentTransactionStore.getInstance().getTransaction("p2", null));
        // As after a new start, the payment message is read from the store again.
        Message2.MessageKey p2 = new Message2.MessageKey(jid(PEER), false, "p2");
        MessageCacheHolder.getInstance().messageCache.remove(p2);

        // The update's key attributes point at the incoming message p2 in the peer's chat; n8 is
        // the id whose ack is awaited.
        server.sendPaymentUpdate(ME, "n8", transaction("t8", "106", "10", "1500000060", new Attribute("key_remote_jid", PEER),
                new Attribute("key_from_me", "0"), new Attribute("key_id", "p2")));

        // Both the new status and the server's record of the ack are needed before the chat is
        // opened.
        await(() -> PaymentTransactionStore.getInstance().getTransaction("p2", null).status == 106 && server.acked.contains("n8") ? true : null);
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        assertEquals("+1 555-010-0002 sent \u20b910.00 to You", ((TextView) ((ConversationRow) chat.get().adapter.getView(0, null, chat.get().listView)).getChildAt(1)).getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void transactionUpdateWithoutAChatMessageIsNotifiedAndItsTapShowsItsDetailsWhoseBackLeadsToTheHistory() throws Exception {
        SingletonReset.reset(PaymentTransactionStore.class, PaymentMessageFormatter.class, PaymentsManager.class, PaymentsMessageHandler.class);
        // Stored directly with status 104 and no chat message; the update below carries no key
        // attributes to link it to one.
        PaymentTransaction stored = PaymentTransaction.create(PaymentTransaction.TYPE_RECEIVED, 104, PEER, ME, PaymentCurrency.INR,
                new PaymentAmount(new java.math.BigDecimal("30"), 2), 1500000000000L, "t10", "91", null);
        stored.transactionId = "t10";
        PaymentTransactionStore.getInstance().store(stored);
        assertEquals(true, MessagingClient.getInstance().login());

        server.sendPaymentUpdate(ME, "n10", transaction("t10", "106", "30", "1500000060"));

        android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Waits for the ack and for any notification; the notification's text and tap are checked
        // next.
        await(() -> server.acked.contains("n10") && !shadowOf(notifications).getAllNotifications().isEmpty() ? true : null);
        assertEquals(106, PaymentTransactionStore.getInstance().getTransaction(null, "t10").status);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payments_transaction_status_complete),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // Its tap shows the transaction's amount and status, and Back leads to the history.
        PaymentTransactionDetailsActivity details = Robolectric.buildActivity(PaymentTransactionDetailsActivity.class,
                shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        TextView amount = details.findViewById(R.id.display_payment_amount);
        await(() -> amount.getText().length() > 0 ? true : null);
        // The details show ₹30 without decimals, unlike the chat row's ₹10.00.
        assertEquals("\u20b930 " + details.getString(R.string.transaction_status_receiver_completed),
                amount.getText() + " " + ((TextView) details.findViewById(R.id.status_text)).getText());
        details.onBackPressed();
        // Back from details opened by the notification starts the history screen.
        assertEquals(PaymentTransactionHistoryActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentThatCompletesAfterAHiccupGetsAStatusLineInItsChat() throws Exception {
        SingletonReset.reset(PaymentTransactionStore.class, PaymentMessageFormatter.class, PaymentsManager.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // sendPayment returns its cipher, so p5 continues the same session and goes out as msg.
        SessionCipher peerCipher = sendPayment("p4", "dinner", transaction("t4", "104", "10", "1500000000"));
        sendEncrypted(peerCipher, "p5", null, "thanks");
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "p5")));
        // As after a new start, the chat's last message is not read yet.
        ChatStore.getInstance().get(jid(PEER)).lastMessage = null;

        // The update takes t4 from 104 to 106 and points at p4.
        server.sendPaymentUpdate(ME, "n4", transaction("t4", "106", "10", "1500000060", new Attribute("key_remote_jid", PEER),
                new Attribute("key_from_me", "0"), new Attribute("key_id", "p4")));

        await(() -> server.acked.contains("n4") ? true : null);
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        // The chat list must reach three rows: the payment, the thanks and the new status line at
        // position 2.
        TextView line = await(() -> chat.get().adapter.getCount() == 3
                ? (TextView) ((ConversationRow) chat.get().adapter.getView(2, null, chat.get().listView)).getChildAt(1) : null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payments_transaction_system_message_to_me_success_with_hiccup_today, "+1 555-010-0002"),
                line.getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void tapOnAReceivedPaymentOpensItsDetailsWhoseBackLeadsToTheHistory() throws Exception {
        SingletonReset.reset(PaymentTransactionStore.class, PaymentMessageFormatter.class, PaymentsManager.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        sendPayment("p3", "cab", transaction("t9", "106", "25", "1500000000"));
        await(() -> PaymentTransactionStore.getInstance().getTransaction("p3", null));
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        ListView messages = chat.get().listView;
        // Tapping the payment row at position 0 starts its details.
        messages.performItemClick(chat.get().adapter.getView(0, null, messages), 0, 0);

        PaymentTransactionDetailsActivity details = Robolectric.buildActivity(PaymentTransactionDetailsActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
        TextView amount = details.findViewById(R.id.display_payment_amount);
        await(() -> amount.getText().length() > 0 ? true : null);
        assertEquals("\u20b925", amount.getText().toString());
        details.onBackPressed();
        PaymentTransactionHistoryActivity history = Robolectric.buildActivity(PaymentTransactionHistoryActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        android.support.v7.widget.RecyclerView rows = history.findViewById(R.id.transaction_list);
        // A RecyclerView gets children only after measure and layout, so each poll idles, measures
        // and lays out, then wants exactly one row.
        TextView status = await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            rows.measure(1080, 1920);
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() == 1 ? (TextView) rows.getChildAt(0).findViewById(R.id.transaction_status) : null;
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payments_transaction_status_complete), status.getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void liveLocationSharedInTheChatReachesThePeerFollowsTheDeviceAndEnds() throws Exception {
        // LiveLocationManager and its scheduler are reset so that no sharing from another test is
        // still running.
        SingletonReset.reset(LiveLocationManager.class, LocationUpdateScheduler.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        SessionCipher peerCipher = peerSession();
        sendEncrypted(peerCipher, "w1", null, "where are you?");
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "w1")));
        // Permissions and an enabled GPS provider with a first location must all be in place
        // before the chat opens the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first location, 48.8566 and 2.3522 at time 1000, is the point the peer reads first.
        shadowOf(device).simulateLocation(fix(48.8566, 2.3522, 1000L));
        ActivityController<Conversation> chat = HomePath.openFirstChat();

        // Attach location opens the chat's map, where no one shares yet: its share-back row asks for how long.
        shadowOf(chat.get()).clickMenuItem(9);
        ActivityController<LiveLocationActivity> map = Robolectric.buildActivity(LiveLocationActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView rows = map.get().findViewById(R.id.user_list);
        assertTrue(rows.isShown());
        // Measured exactly 1000 by 1000 so that row 0, the share-back row, exists to be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The peer gets the app's location key in its session, then the points in that key.
        SenderKeyName appKey = new SenderKeyName("location", new SignalProtocolAddress("15550100001", 0));
        // The app's key arrives over the pairwise session as a SignalMessage, since w1 already set
        // that session up. It seeds the peer's sender key named location at the app's address.
        SenderKeyStore peerKeys = memorySenderKeys();
        new GroupSessionBuilder(peerKeys).process(appKey, new org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage(
                peerCipher.decrypt(new SignalMessage(peer.await("notification", "location").getChild("key").getChild("enc").data))));
        GroupCipher appPoints = new GroupCipher(peerKeys, appKey);
        // Each point is a serialized ProtocolNode encrypted under the sender key, and fromBytes
        // rebuilds it so lat and lng can be read.
        ProtocolNode first = ProtocolNode.fromBytes(appPoints.decrypt(peer.await("notification", "location").getChild("enc").data));
        assertEquals("48.8566 2.3522", first.getAttribute("lat") + " " + first.getAttribute("lng"));
        shadowOf(device).simulateLocation(fix(48.8600, 2.3600, 2000L));
        shadowOf(Looper.getMainLooper()).idle();
        ProtocolNode moved = ProtocolNode.fromBytes(appPoints.decrypt(peer.await("notification", "location").getChild("enc").data));
        // String.valueOf(48.8600) is "48.86", so the expected text has no trailing zeros.
        assertEquals("48.86 2.36", moved.getAttribute("lat") + " " + moved.getAttribute("lng"));
        // Asked for its key again, the app gives it, as it shares with the peer.
        peer.send(new ProtocolNode("notification", new Attribute[]{new Attribute("id", "r1"), new Attribute("to", ME), new Attribute("type", "location")},
                new ProtocolNode[]{new ProtocolNode("retry", new Attribute[]{new Attribute("count", "1")})}));
        // The answer to the retry carries a key child again.
        assertNotNull(peer.await("notification", "location").getChild("key"));

        // The chat's bar stops it: the peer is told, and the bar goes.
        map.pause().stop().destroy();
        // The map is destroyed first, so the chat's bar is what stops the sharing.
        View bar = chat.get().findViewById(R.id.live_location_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping sends the peer a location notification with a disabled child.
        assertNotNull(peer.await("notification", "location").getChild("disabled"));
        assertEquals(View.GONE, bar.getVisibility());
        chat.pause().stop().destroy();
    }

    @Test
    public void liveLocationShareEndsAtItsExpiryAndThePeerIsTold() throws Exception {
        SingletonReset.reset(LiveLocationManager.class, LocationUpdateScheduler.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        // Sharing starts straight through the manager for 15 minutes, with no permissions, device
        // location or map.
        LiveLocationManager.getInstance().startSharing(jid(PEER), 15 * 60000L);

        // idleFor moves the main looper's clock 15 minutes ahead, running the expiry scheduled
        // when sharing started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15));

        assertNotNull(peer.await("notification", "location").getChild("disabled"));
        assertEquals(false, LiveLocationManager.getInstance().isLiveSharing(jid(PEER)));
    }

    @Test
    public void liveLocationStoppedInAGroupIsSentAgainInTheChatStillSharedWithTheMember() throws Exception {
        SingletonReset.reset(LiveLocationManager.class, LocationUpdateScheduler.class);
        Jid group = jid("15550100001-1600000001@" + JidUtils.GROUP_SERVER);
        // The app and the peer are the group's only participants, so the peer is the member both
        // chats share.
        GroupParticipantsStore.getInstance().addParticipants(group, java.util.List.of(jid(ME), jid(PEER)));
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device).simulateLocation(fix(48.8566, 2.3522, 1000L));
        // Shares with the peer first and then with the group, each for 15 minutes.
        LiveLocationManager.getInstance().startSharing(jid(PEER), 15 * 60000L);
        LiveLocationManager.getInstance().startSharing(group, 15 * 60000L);

        // The peer's <disabled/> ends this device's points in both chats, so the chat still shared gets its last point again.
        LiveLocationManager.getInstance().stopSharing("m1", group);
        // The empty loop skips location notifications until one has a disabled child; the next
        // notification must then carry an enc point.
        while (peer.await("notification", "location").getChild("disabled") == null) {
        }
        assertNotNull(peer.await("notification", "location").getChild("enc"));
    }

    @Test
    public void peersLiveLocationShowsOnTheChatsMapMovesAndEnds() throws Exception {
        SingletonReset.reset(LiveLocationManager.class, LocationUpdateScheduler.class);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        SessionCipher peerCipher = peerSession();
        sendEncrypted(peerCipher, "v1", null, "on my way");
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(PEER), false, "v1")));
        long now = System.currentTimeMillis();
        SenderKeyStore peerKeys = memorySenderKeys();
        // The peer's sender key is named location at its bare number and device 0, mirroring the
        // app's key in the sharing test.
        SenderKeyName peerKey = new SenderKeyName("location", new SignalProtocolAddress(PEER_USER, 0));
        // The distribution is created now but sent only after l0, so l0 arrives under a key the
        // app does not have yet.
        byte[] distribution = new GroupSessionBuilder(peerKeys).create(peerKey).serialize();
        GroupCipher peerPoints = new GroupCipher(peerKeys, peerKey);
        // A point before the peer's location key: the app asks the peer for the key.
        sendPoint(peerPoints, "l0", 48.84, 2.34, now - 3600000L, now + 600000L);
        assertNotNull(peer.await("notification", "location").getChild("retry"));
        // The key travels in the pairwise session, and its type decides pkmsg or msg, as in
        // sendEncrypted.
        CiphertextMessage key = peerCipher.encrypt(distribution);
        peer.send(new ProtocolNode("notification", new Attribute[]{new Attribute("id", "k1"), new Attribute("to", ME), new Attribute("type", "location")},
                new ProtocolNode[]{new ProtocolNode("key", null, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"),
                        new Attribute("type", key.getType() == CiphertextMessage.PREKEY_TYPE ? "pkmsg" : "msg")}, key.serialize())})}));
        sendPoint(peerPoints, "l1", 48.85, 2.35, now - 3600000L, now + 600000L);
        // Waits until the manager lists a participant for the peer's chat.
        await(() -> LiveLocationManager.getInstance().getParticipants(jid(PEER)).isEmpty() ? null : true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<Conversation> chat = HomePath.openFirstChat();
        // The chat's bar tells that the peer shares, and opens the chat's map.
        TextView bar = chat.get().findViewById(R.id.live_location_bar);
        // Visibility and text are joined so that one assert checks both.
        assertEquals(View.VISIBLE + " " + RuntimeEnvironment.getApplication().getString(R.string.contact_info_live_location_description_friend_is_sharing),
                bar.getVisibility() + " " + bar.getText());
        bar.performClick();
        ActivityController<LiveLocationActivity> map = Robolectric.buildActivity(LiveLocationActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup();
        android.support.v7.widget.RecyclerView rows = map.get().findViewById(R.id.user_list);

        // The map subscribes to the chat's locations and lists the sharer (after the share-back row), last seen an hour ago.
        await(() -> server.locationSubscriptions.contains(ME + " " + PEER) ? true : null);
        assertEquals("+1 555-010-0002", ((TextView) await(() -> row(rows, 1, R.id.name))).getText().toString());
        // The status is kept so the test can see it change once l2 arrives.
        String seen = ((TextView) row(rows, 1, R.id.status)).getText().toString();
        sendPoint(peerPoints, "l2", 48.86, 2.36, System.currentTimeMillis(), now + 600000L);
        // Waits until the manager holds the new latitude before looking at the map.
        await(() -> LiveLocationManager.getInstance().getParticipants(jid(PEER)).get(0).latitude == 48.86 ? true : null);
        // Polls in 500 ms steps of looper time until the status text differs from the one kept; it
        // must then read just now.
        String moved = ((TextView) await(() -> {
            // The map takes moves in batches, three seconds apart.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            View status = row(rows, 1, R.id.status);
            return status != null && !((TextView) status).getText().toString().equals(seen) ? status : null;
        })).getText().toString();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_just_now), moved);

        peer.send(new ProtocolNode("notification", new Attribute[]{new Attribute("id", "l3"), new Attribute("to", ME), new Attribute("type", "location")},
                new ProtocolNode[]{new ProtocolNode("disabled", null)}));
        // After the disabled notification only the share-back row remains, and the server must
        // have had l3 acked.
        await(() -> rows.getAdapter().getItemCount() == 1 && server.acked.contains("l3") ? true : null);
        assertEquals(View.GONE, bar.getVisibility());
        map.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    /** The view of the row's id at position of the laid-out list; null while the row is not there. */
    private static View row(android.support.v7.widget.RecyclerView rows, int position, int id) {
        // Measured exactly 1000 by 1000 and laid out on every call, so rows added since the last
        // call are present; yields null while position has no child.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(position);
        return row == null ? null : row.findViewById(id);
    }

    /** A live-location point of the peer, in its location key. */
    private void sendPoint(GroupCipher cipher, String id, double latitude, double longitude, long time, long until) throws Exception {
        // A location node with lat, lng, t and until attributes is serialized and encrypted under
        // the sender key; the result is sent as skmsg.
        byte[] ciphertext = cipher.encrypt(new ProtocolNode("location", new Attribute[]{new Attribute("lat", String.valueOf(latitude)),
                new Attribute("lng", String.valueOf(longitude)), new Attribute("t", String.valueOf(time)), new Attribute("until", String.valueOf(until))}).toBytes());
        peer.send(new ProtocolNode("notification", new Attribute[]{new Attribute("id", id), new Attribute("to", ME), new Attribute("type", "location")},
                new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "skmsg")}, ciphertext)}));
    }

    /**
     * Builds a GPS-provider Location with only latitude, longitude and time set.
     */
    private static android.location.Location fix(double latitude, double longitude, long time) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void contactsStatusThroughTheServerIsListedInTheStatusTab() throws Exception {
        // Registers AddressBook under the contacts authority, so the status row can be named Peer.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        CiphertextMessage ciphertext = peerSession().encrypt(pad(new CallProto.SendContext().getBuilder().setText("on holiday").d().toByteArray()));

        // The status message is addressed to the status jid, and the app's copy sits inside
        // participants, then to ME, then enc.
        peer.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "s1"), new Attribute("to", JidUtils.STATUS_RAW_JID), new Attribute("type", "text")},
                new ProtocolNode[]{new ProtocolNode("participants", null, new ProtocolNode[]{new ProtocolNode("to", new Attribute[]{new Attribute("jid", ME)},
                        new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "pkmsg")}, ciphertext.serialize())})})}));

        // Stored under the status jid with the same id s1.
        await(() -> MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(JidUtils.STATUS_RAW_JID), false, "s1")));
        // The StatusesFragment is hosted in a bare FragmentActivity, without Home.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        StatusesFragment fragment = new StatusesFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Three rows: headers at 0 and 1 and the peer at 2, named from AddressBook.
        TextView row = await(() -> list.getAdapter().getCount() == 3 ? (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.status_name) : null);
        assertEquals("Peer", row.getText().toString());
    }

    @Test
    public void groupMessageGoesInTheSenderKeyThatEachMemberIsGiven() throws Exception {
        Jid group = jid("15550100001-1600000001@" + JidUtils.GROUP_SERVER);
        GroupParticipantsStore.getInstance().addParticipants(group, java.util.List.of(jid(ME), jid(PEER)));
        assertEquals(true, MessagingClient.getInstance().login());
        connectPeer();
        uploadPeerKeys();
        Message2 typed = new PlainMessage(new Message2.MessageKey(group, true, "g2"), System.currentTimeMillis(), (byte) 0);
        typed.setText("to the group");

        MessageStore.getInstance().addMessage(typed);

        ProtocolNode received = peer.await("message");
        // The app sends from the group's raw jid and names itself as participant.
        assertEquals(group.raw + " " + ME, received.getAttribute("from") + " " + received.getAttribute("participant"));
        java.util.List<ProtocolNode> encs = received.getChildren("enc");
        SignalProtocolAddress app = new SignalProtocolAddress("15550100001", 0);
        // enc 0 carries the sender key distribution in the pairwise session, as pkmsg since it is
        // the first message; enc 1 carries the text under the sender key.
        byte[] keyMessage = new SessionCipher(peerStore, app).decrypt(new PreKeySignalMessage(encs.get(0).data));
        CallProto.SenderKeyDistribution distribution = CallProto.parseFrom(Arrays.copyOf(keyMessage, keyMessage.length - keyMessage[keyMessage.length - 1])).getSenderKeyDistribution();
        SenderKeyName senderKey = new SenderKeyName(distribution.groupId, app);
        SenderKeyStore peerSenderKeys = memorySenderKeys();
        // The bytes from distributionMessage.c() are processed into the peer's sender keys under
        // the groupId and the app's address.
        new GroupSessionBuilder(peerSenderKeys).process(senderKey, new org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage(distribution.distributionMessage.c()));
        byte[] padded = new GroupCipher(peerSenderKeys, senderKey).decrypt(encs.get(1).data);
        // The groupId must equal the group jid's user part, and enc 1 must be typed skmsg.
        assertEquals(group.user + " skmsg to the group", distribution.groupId + " " + encs.get(1).getAttribute("type") + " "
                + CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1])).text);
    }

    @Test
    public void groupMessageDecryptsWithSenderKeyFromSameStanza() throws Exception {
        Jid group = jid("15550100002-1600000000@" + JidUtils.GROUP_SERVER);
        AxolotlStore appKeys = AxolotlStore.getInstance();
        // The app's pre-keys are made and one is taken straight from its store, so the peer builds
        // its session without the server.
        appKeys.generatePreKeys();
        com.NorviLin.protocol.PreKey preKey = AxolotlStore.takePreKey(appKeys);
        com.NorviLin.protocol.PreKey signed = appKeys.signedPreKeyStore.getSignedPreKey();
        SignalProtocolAddress app = new SignalProtocolAddress("15550100001", 0);
        // The bundle is built from the app's registration id, device 0, the pre-key, the signed
        // pre-key with its signature, and the app's identity key.
        new SessionBuilder(peerStore, app).process(new PreKeyBundle(appKeys.getLocalRegistrationId(), 0, preKey.id, Curve.decodePoint(preKey.publicKey, 0),
                signed.id, Curve.decodePoint(signed.publicKey, 0), signed.signature, new IdentityKey(appKeys.getIdentityKey(), 0)));
        // Named by the group's user part at the peer's address, the same group id the distribution
        // below announces.
        SenderKeyName senderKey = new SenderKeyName(group.user, new SignalProtocolAddress(PEER_USER, 0));
        SenderKeyStore peerSenderKeys = memorySenderKeys();
        byte[] distribution = new GroupSessionBuilder(peerSenderKeys).create(senderKey).serialize();
        byte[] keyMessage = new SessionCipher(peerStore, app).encrypt(pad(new CallProto.SendContext().getBuilder()
                .setSenderKeyDistribution(new CallProto.SenderKeyDistribution.Builder().setGroupId(group.user).setDistributionMessage(com.google.c.e.a(distribution)))
                .d().toByteArray())).serialize();
        byte[] groupMessage = new GroupCipher(peerSenderKeys, senderKey).encrypt(pad(new CallProto.SendContext().getBuilder().setText("to all").d().toByteArray()));
        // encryptedKey holds the pairwise key message and extraEncryptedKey the group message; the
        // group message decrypts only after the key message is processed.
        IncomingMessage incoming = new IncomingMessage(new Message2.MessageKey(group, false, "g1"), System.currentTimeMillis());
        incoming.remoteResource = PEER;
        incoming.encryptedKey = new EncryptedKey(1, 2, keyMessage);
        incoming.extraEncryptedKey = new EncryptedKey(2, 2, groupMessage);

        // Handed straight to the dispatcher with no login or peer connection, so peer stays null
        // for tearDown.
        IncomingMessageDispatcher.getInstance().handleMessage(0, Message.obtain(null, 0, 0, 0, incoming));

        Message2 stored = await(() -> MessageStore.getInstance().getMessageByKey(incoming.key));
        assertEquals("to all " + PEER, stored.getText() + " " + stored.remoteResource);
        // Handling the message also left the app listed as a participant of the group.
        assertNotNull(GroupParticipantsStore.getInstance().getParticipant(group, jid(ME)));
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    /** The peer's session with the app, begun from the app's bundle. */
    private SessionCipher peerSession() throws Exception {
        SignalProtocolAddress app = new SignalProtocolAddress("15550100001", 0);
        // Each call fetches a new bundle and processes it, which replaces any session the peer had
        // with the app; tests call it once and keep the returned cipher.
        new SessionBuilder(peerStore, app).process(fetchBundle());
        return new SessionCipher(peerStore, app);
    }

    /** The peer's first message to the app, in a session begun from the app's bundle: text with a transaction beside it. */
    private SessionCipher sendPayment(String id, String text, ProtocolNode transaction) throws Exception {
        SessionCipher cipher = peerSession();
        CiphertextMessage ciphertext = cipher.encrypt(pad(new CallProto.SendContext().getBuilder().setText(text).d().toByteArray()));
        // The transaction node is a sibling of enc in the message, not part of the encrypted
        // payload.
        peer.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", id), new Attribute("to", ME), new Attribute("type", "text")},
                new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "pkmsg")}, ciphertext.serialize()), transaction}));
        return cipher;
    }

    /** A transaction of the peer's payment (type 2) to the app in rupees, with the given extra attributes. */
    private static ProtocolNode transaction(String id, String status, String amount, String ts, Attribute... more) {
        Attribute[] common = {new Attribute("id", id), new Attribute("type", "2"), new Attribute("status", status), new Attribute("sender", PEER),
                new Attribute("receiver", ME), new Attribute("amount", amount), new Attribute("country", "91"), new Attribute("ts", ts)};
        // Appends any extra attributes after the eight common ones: three key attributes give
        // eleven.
        Attribute[] all = Arrays.copyOf(common, common.length + more.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        return new ProtocolNode("transaction", all);
    }

    /** A text message from the peer to the app in the peer's session, with an edit version when given. */
    private void sendEncrypted(SessionCipher cipher, String id, String edit, String text) throws Exception {
        CiphertextMessage ciphertext = cipher.encrypt(pad(new CallProto.SendContext().getBuilder().setText(text).d().toByteArray()));
        // A null edit is sent as "0", so every message carries an edit attribute.
        Attribute[] attributes = {new Attribute("id", id), new Attribute("to", ME), new Attribute("type", "text"), new Attribute("edit", edit == null ? "0" : edit)};
        // The type follows getType: the first message of a new session is pkmsg and later ones are
        // msg.
        peer.send(new ProtocolNode("message", attributes, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"),
                new Attribute("type", ciphertext.getType() == CiphertextMessage.PREKEY_TYPE ? "pkmsg" : "msg")}, ciphertext.serialize())}));
    }

    /** The peer's sender keys, in memory. */
    private static SenderKeyStore memorySenderKeys() {
        Map<SenderKeyName, SenderKeyRecord> senderKeys = new HashMap<>();
        // loadSenderKey creates and stores an empty record for an unknown name, so create and
        // process always get a record to fill.
        return new SenderKeyStore() {
            @Override
            public void storeSenderKey(SenderKeyName name, SenderKeyRecord record) {
                senderKeys.put(name, record);
            }

            @Override
            public SenderKeyRecord loadSenderKey(SenderKeyName name) {
                return senderKeys.computeIfAbsent(name, key -> new SenderKeyRecord());
            }
        };
    }

    /** The plaintext padding: n bytes of value n. */
    private static byte[] pad(byte[] plaintext) {
        // Always three bytes of value 3: a 5-byte proto becomes 8 bytes ending in 3, 3, 3.
        byte[] padded = Arrays.copyOf(plaintext, plaintext.length + 3);
        Arrays.fill(padded, plaintext.length, padded.length, (byte) 3);
        return padded;
    }

    private void connectPeer() throws Exception {
        peer = new PeerSocket(server.getPort(), PEER);
        // Waits for the server's ib node, so the first send comes after the peer is set up.
        peer.await("ib");
    }

    /** The peer's bundle on the server: registration, identity, signed pre-key and one pre-key. */
    private void uploadPeerKeys() throws Exception {
        peer.send(PeerKeys.upload(peerStore));
        // Waits for the iq answer, so the keys are on the server before the app needs them.
        peer.await("iq");
    }

    /** wanted, once the messages table holds it for the message id. */
    private static Integer storedStatus(String id, int wanted) {
        // Reads the messages table directly by key_id with a bound argument; try-with-resources
        // closes the cursor on every path.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase().rawQuery("SELECT status FROM messages WHERE key_id = ?", new String[]{id})) {
            // Gives wanted when the first row's status matches, and null when there is no row or a
            // different status, the value-or-null form every await in this class is given.
            return cursor.moveToFirst() && cursor.getInt(0) == wanted ? wanted : null;
        }
    }

    /** The app's key bundle as the server hands it out, once the app's upload has arrived. */
    private PreKeyBundle fetchBundle() throws Exception {
        // Up to 100 requests 50 ms apart, about five seconds plus round trips; a user node with an
        // error child means the app's keys are not on the server yet.
        for (int attempt = 0; attempt < 100; attempt++) {
            // Each request gets its own id: k0, k1 and so on.
            peer.send(new ProtocolNode("iq", new Attribute[]{new Attribute("id", "k" + attempt), new Attribute("type", "get"), new Attribute("xmlns", "encrypt")},
                    new ProtocolNode[]{new ProtocolNode("key", null, new ProtocolNode[]{new ProtocolNode("user", new Attribute[]{new Attribute("jid", ME)})})}));
            ProtocolNode user = peer.await("iq").getChild("list").getChild("user");
            if (user.getChild("error") == null) {
                return PeerKeys.bundle(user);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app's keys never reached the server");
    }

    /** The phone's address book, holding the peer's number. */
    public static final class AddressBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Answers only lookups whose last path segment is the peer's bare number. The row has
            // two values, so the projection must have two columns or MatrixCursor.addRow throws.
            if (uri.getLastPathSegment().equals(PEER_USER)) {
                cursor.addRow(new Object[]{7L, "Peer"});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Read-only: getType, insert, delete and update do nothing and report nothing changed.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
