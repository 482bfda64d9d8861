/*
 * Checks the quick reply screen. With one incoming message stored in ANN's chat,
 * MessageReplyActivity is launched for that chat, text is typed into the entry and send is
 * clicked. The test then reads the chat's messages from MessageStore and expects two. The newest
 * must be from me, carry the typed text and quote the incoming message, and the activity must be
 * finishing.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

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
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MissedCallLogStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.SidecarStore;
import com.NorviLin.data.SpamManager;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ThumbnailStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReplyActivityTest {
    /**
     * The raw jid string serves as both the sender's jid and the activity's "jid" extra, so the
     * reply lands in the same chat.
     */
    private static final String ANN = "15550100061@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class);
    }

    @Test
    public void sendsTheTypedReplyToTheChatQuotingItsNewestMessage() {
        TextMessage incoming = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ANN), false, "r1"), 1000L);
        incoming.setText("are you coming?");
        MessageStore.getInstance().addMessage(incoming);

        // The chat is passed as the raw jid string in the "jid" extra.
        MessageReplyActivity activity = Robolectric.buildActivity(MessageReplyActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MessageReplyActivity.class).putExtra("jid", ANN)).setup().get();
        ((EditText) activity.findViewById(R.id.entry)).setText("on my way");
        activity.findViewById(R.id.send).performClick();
        // Idling runs any work the send click posted before the store is queried.
        shadowOf(Looper.getMainLooper()).idle();

        Message2 sent;
        // The try block closes the cursor. The reply is expected in its last row, and column 0
        // holds the id that loadById takes.
        try (Cursor cursor = MessageStore.getInstance().loadMessageBatch(ANN, 1L).cursor) {
            assertEquals(2, cursor.getCount());
            cursor.moveToLast();
            sent = MessageLoader.getInstance().loadById(cursor.getLong(0));
        }
        assertTrue(sent.key.fromMe);
        assertEquals("on my way", sent.getText());
        // The quote is compared by text, so the reply must reference the earlier incoming message
        // rather than itself.
        assertEquals("are you coming?", sent.quoted.getText());
        // Sending must also close the screen.
        assertTrue(activity.isFinishing());
    }
}
