/*
 * Robolectric tests that drive the chat screen for one contact from start to finish. Each test
 * seeds the message store with text messages, opens the chat through HomePath and idles the main
 * looper so queued loads run. It then checks adapter rows, dialogs, started intents or store
 * state. List loads, dialogs and menu results all arrive as posted main-looper work, so each click
 * is followed by an idle before anything is asserted. Rows are read back through the adapter's
 * getView: child 0 holds a quote and child 1 holds the body text.
 */
package com.NorviLin;

import android.content.Context;
import android.view.View;
import com.NorviLin.data.CallLogStore;
import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.FrequentsStore;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.LinkIndexer;
import com.NorviLin.data.MentionStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MissedCallLogStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.SidecarStore;
import com.NorviLin.data.SpamManager;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ThumbnailStore;
import com.NorviLin.jid.JidUtils;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ConversationDeleteService;
import com.NorviLin.data.ChatDeletionManager.DeletionJob;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * The one chat every test uses, a user jid built from a fixed number and the user server
     * suffix, so seeded messages, mutes and blocks all share one key.
     */
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        // Each singleton the chat screen can reach is dropped before every test; a store left out
        // would carry messages, mutes or blocks over and skew counts such as adapter.getCount().
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, ChatMuteStore.class,
                ContactBlocker.class, com.NorviLin.core.AbTestConfig.class);
    }

    /**
     * Resolves through JidResolver, so the Jid matches the key the stores use when mute or block
     * state is looked up.
     */
    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    /**
     * The key is (chat, fromMe, id), so ids must differ within a test; t orders the rows, e.g.
     * 1000 comes before 2000.
     */
    private static Message2 text(String id, boolean fromMe, String body, long t) {
        TextMessage message = new TextMessage(new MessageKey(jid(ANN), fromMe, id), t);
        message.setText(body);
        return message;
    }

    /**
     * Opening alone leaves the list empty; the idle runs the posted load so the adapter holds the
     * stored messages before the caller asserts.
     */
    private static Conversation open() {
        Conversation c = HomePath.openChat(ANN);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String rowText(Conversation c, int position) {
        // A null convertView builds a fresh row for this message instead of reusing one bound to
        // another position.
        ConversationRow row = (ConversationRow) c.adapter.getView(position, null, c.listView);
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void showsStoredMessagesInOrder() {
        MessageStore.getInstance().addMessage(text("a1", false, "hello", 1000L));
        MessageStore.getInstance().addMessage(text("a2", true, "hi Ann", 2000L));
        Conversation c = open();
        // Two messages stored at 1000 and 2000 give two rows, oldest first, whichever side sent
        // them.
        assertEquals(2, c.adapter.getCount());
        assertEquals("hello", rowText(c, 0));
        assertEquals("hi Ann", rowText(c, 1));
    }

    @Test
    public void showsAMessageThatComesInWhileOpen() {
        Conversation c = open();
        MessageStore.getInstance().addMessage(text("a3", false, "news", 3000L));
        // The message arrives after the chat is open, so only this idle lets the store's change
        // reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.adapter.getCount());
        assertEquals("news", rowText(c, 0));
    }

    @Test
    public void sendsTypedTextAsReplyWithItsQuote() {
        MessageStore.getInstance().addMessage(text("q1", false, "lunch?", 1000L));
        Conversation c = open();
        // Entering reply mode fills the quote bar from the message at position 0; the next send
        // carries that quote.
        c.replyTo(c.adapter.getMessage(0));
        assertEquals("lunch?", ((TextView) c.findViewById(R.id.quoted_message)).getText().toString());
        ((EditText) c.findViewById(R.id.entry)).setText("yes");
        c.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sent message is appended after the quoted one at position 1; its row shows the quote
        // in child 0, and the reply bar is hidden again once sent.
        Message2 sent = c.adapter.getMessage(1);
        assertTrue(sent.key.fromMe);
        assertEquals("yes", MessageStore.getInstance().getMessageByKey(sent.key).getText());
        assertEquals("yes", rowText(c, 1));
        ConversationRow row = (ConversationRow) c.adapter.getView(1, null, c.listView);
        assertEquals("lunch?", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(android.view.View.GONE, c.replyBar.getVisibility());
    }

    @Test
    public void messageTextShowsItsFormattingWithoutMarkers() {
        MessageStore.getInstance().addMessage(text("f1", false, "see *you* there", 1000L));
        CharSequence shown = ((TextView) ((ConversationRow) open().adapter.getView(0, null, null)).getChildAt(1)).getText();
        // The asterisks are stripped, so "see *you* there" shows as "see you there". The one bold
        // span starts at 4, the index of "you" in the stripped text.
        assertEquals("see you there", shown.toString());
        StyleSpan bold = ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(4, ((Spanned) shown).getSpanStart(bold));
    }

    @Test
    public void ownMessageOpensItsDetailsFromItsMenu() {
        Message2 sent = text("i1", true, "hi", 1000L);
        MessageStore.getInstance().addMessage(sent);
        Conversation c = open();
        // The row's context menu opens as an AlertDialog list; for an own message, item 2 starts
        // the details screen, whose "id" extra must equal the key id.
        c.listView.showContextMenuForChild(c.listView.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(items.getChildAt(2), 2, 2);
        Intent started = shadowOf(c).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(sent.key.id, started.getStringExtra("id"));
        // Building the details activity from that intent checks that it can start with only that
        // extra.
        Robolectric.buildActivity(MessageDetailsActivity.class, started).setup();
    }

    /** A received text's menu translates it; with no translation host reachable the task shows its own error. */
    @Test
    public void translateShowsItsErrorWithoutAHost() throws Exception {
        // Binding port 0 and closing the socket again leaves a local port with nothing listening,
        // so the translate request finds no host.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The stored base URL points at that port on the loopback address; commit writes it before
        // the chat opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE).edit().putString("debug_themes_base", "http://127.0.0.1:" + closedPort + "/").commit();
        MessageStore.getInstance().addMessage(text("t1", false, "hola", 1000L));
        Conversation c = open();
        c.listView.showContextMenuForChild(c.listView.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // For a received message, item 2 is translate, which runs its request off the main thread.
        items.performItemClick(items.getChildAt(2), 2, 2);
        // The loop sleeps and idles until the latest dialog has no list, which means the menu was
        // replaced by the result dialog; it gives up after 500 rounds of about 10 ms.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog().getListView() != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuMutesAndOpensTheContact() {
        Conversation c = open();
        // Item 6 toggles mute. The first click asks for a duration and its first entry is picked;
        // the second click unmutes with no dialog.
        shadowOf(c).clickMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(ChatMuteStore.getInstance().isMuted(jid(ANN)));
        shadowOf(c).clickMenuItem(6);
        assertFalse(ChatMuteStore.getInstance().isMuted(jid(ANN)));

        shadowOf(c).clickMenuItem(5);
        Intent info = shadowOf(c).getNextStartedActivity();
        // Class name and jid extra are joined in one string so that a failure shows both at once.
        assertEquals(ContactInfo.class.getName() + " " + ANN, info.getComponent().getClassName() + " " + info.getStringExtra("jid"));
    }

    @Test
    public void menuClearsTheChat() {
        MessageStore.getInstance().addMessage(text("c1", false, "old news", 1000L));
        Conversation c = open();
        // Item 7 clears the chat after the positive button; the deletion is started as a service,
        // which Robolectric records but does not run.
        shadowOf(c).clickMenuItem(7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent job = null;
        // The service start may be posted, so the loop idles up to 200 times until the started
        // service intent appears.
        for (int i = 0; i < 200 && job == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Running the service by hand with that intent performs the deletion; main-looper time
        // then advances in 10 ms steps until the list empties.
        Robolectric.buildService(ConversationDeleteService.class, job).create().startCommand(0, 1);
        for (int i = 0; i < 200 && c.adapter.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(0, c.adapter.getCount());
        // The key is rebuilt from chat, direction and id to confirm that the store dropped the
        // message too.
        assertTrue(MessageStore.getInstance().isMessageGone(new MessageKey(jid(ANN), false, "c1")));
    }

    @Test
    public void spamBarReportsAndBlocksAnUnknownSender() {
        Conversation c = open();
        // No contact entry exists for this chat, so the spam bar shows; confirming the report both
        // blocks the sender and finishes the screen.
        assertEquals(android.view.View.VISIBLE, c.findViewById(R.id.spam_bar).getVisibility());
        c.findViewById(R.id.spam_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactBlocker.getInstance().isBlocked(jid(ANN)));
        assertTrue(c.isFinishing());
    }

    @Test
    public void liveLocationFromTheMenuIsSharedThenStoppedFromTheChat() {
        com.NorviLin.core.AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Conversation c = open();
        LocationManager locations = (LocationManager) c.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With location off, item 9 first asks, and its positive button sends the user to the
        // location source settings.
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(c).clickMenuItem(9);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(c).getNextStartedActivity().getAction());
        shadowOf(locations).setLocationEnabled(true);
        // With location on, the same item starts LiveLocationActivity directly, carrying the
        // chat's jid.
        shadowOf(c).clickMenuItem(9);
        Intent map = shadowOf(c).getNextStartedActivity();
        assertEquals(com.NorviLin.location.LiveLocationActivity.class.getName(), map.getComponent().getClassName());
        com.NorviLin.location.LiveLocationActivity live = Robolectric.buildActivity(com.NorviLin.location.LiveLocationActivity.class, map).setup().get();
        // Sharing is started by hand on the built map screen; it shows a duration list whose first
        // entry is clicked, after which the chat shows the live location bar.
        com.NorviLin.location.MapProvider.getInstance().startLocationSharing(live, map.getStringExtra("jid"));
        ListView durations = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        durations.performItemClick(durations.getAdapter().getView(0, null, durations), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, c.findViewById(R.id.live_location_bar).getVisibility());

        // Tapping the bar and confirming stops sharing: the manager no longer reports it for the
        // chat and the bar is hidden.
        c.findViewById(R.id.live_location_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(com.NorviLin.location.LiveLocationManager.getInstance().isLiveSharing(jid(ANN)));
        assertEquals(android.view.View.GONE, c.findViewById(R.id.live_location_bar).getVisibility());
    }

    @Test
    public void blocksAndUnblocksFromTheMenu() {
        Conversation c = open();
        // Item 2 goes straight through onOptionsItemSelected; the first selection asks for
        // confirmation, blocks the contact and disables the entry.
        c.onOptionsItemSelected(new RoboMenuItem(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactBlocker.getInstance().isBlocked(jid(ANN)));
        assertFalse(c.entry.isEnabled());
        // sendText is called directly to get past the disabled field; text already typed must
        // still produce no message, so the count stays 0.
        c.entry.setText("still typed");
        c.sendText();
        assertEquals(0, c.adapter.getCount());
        // The second selection unblocks without a dialog and enables the entry again.
        c.onOptionsItemSelected(new RoboMenuItem(2));
        assertFalse(ContactBlocker.getInstance().isBlocked(jid(ANN)));
        assertTrue(c.entry.isEnabled());
    }
}
