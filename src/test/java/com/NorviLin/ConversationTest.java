package com.NorviLin;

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
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.data.ContactBlocker;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class);
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    private static Message2 text(String id, boolean fromMe, String body, long t) {
        TextMessage message = new TextMessage(new MessageKey(jid(ANN), fromMe, id), t);
        message.setText(body);
        return message;
    }

    private static Conversation open() {
        Conversation c = Robolectric.buildActivity(Conversation.class, Conversation.createIntent(RuntimeEnvironment.getApplication(), ANN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String rowText(Conversation c, int position) {
        ConversationRow row = (ConversationRow) c.adapter.getView(position, null, c.listView);
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void showsStoredMessagesInOrder() {
        MessageStore.getInstance().addMessage(text("a1", false, "hello", 1000L));
        MessageStore.getInstance().addMessage(text("a2", true, "hi Ann", 2000L));
        Conversation c = open();
        assertEquals(2, c.adapter.getCount());
        assertEquals("hello", rowText(c, 0));
        assertEquals("hi Ann", rowText(c, 1));
    }

    @Test
    public void showsAMessageThatComesInWhileOpen() {
        Conversation c = open();
        MessageStore.getInstance().addMessage(text("a3", false, "news", 3000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.adapter.getCount());
        assertEquals("news", rowText(c, 0));
    }

    @Test
    public void sendsTypedTextAsReplyWithItsQuote() {
        MessageStore.getInstance().addMessage(text("q1", false, "lunch?", 1000L));
        Conversation c = open();
        c.replyTo(c.adapter.getMessage(0));
        assertEquals("lunch?", ((TextView) c.findViewById(R.id.quoted_message)).getText().toString());
        ((EditText) c.findViewById(R.id.entry)).setText("yes");
        c.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Message2 sent = c.adapter.getMessage(1);
        assertTrue(sent.key.fromMe);
        assertEquals("yes", MessageStore.getInstance().getMessageByKey(sent.key).getText());
        assertEquals("yes", rowText(c, 1));
        ConversationRow row = (ConversationRow) c.adapter.getView(1, null, c.listView);
        assertEquals("lunch?", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(android.view.View.GONE, c.replyBar.getVisibility());
    }

    @Test
    public void blocksAndUnblocksFromTheMenu() {
        Conversation c = open();
        c.onOptionsItemSelected(new RoboMenuItem(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactBlocker.getInstance().isBlocked(jid(ANN)));
        assertFalse(c.entry.isEnabled());
        c.onOptionsItemSelected(new RoboMenuItem(2));
        assertFalse(ContactBlocker.getInstance().isBlocked(jid(ANN)));
        assertTrue(c.entry.isEnabled());
    }
}
