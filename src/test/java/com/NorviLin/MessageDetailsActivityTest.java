/*
 * Checks the message details screen for a sent group message. The test stores an outgoing text
 * message to a group with two recipients and records one recipient's receipt through
 * TargetStatusUpdateTask. It then opens MessageDetailsActivity for the message key. It expects the
 * message text, a single recipient row whose status starts with "Read ", and a click on that row
 * that starts an activity with the recipient's raw jid as its "jid" extra.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.NorviLin.data.MessageStore3;
import com.NorviLin.data.MissedCallLogStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.SidecarStore;
import com.NorviLin.data.SpamManager;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.TargetStatusUpdateTask;
import com.NorviLin.data.ThumbnailStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.util.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest {
    /**
     * The group jid is the sent message's chat, and BEA is the recipient whose receipt is recorded
     * and whose chat should open.
     */
    private static final String GROUP = "15550100070-1600000000@" + JidUtils.GROUP_SERVER;
    private static final String BEA = "15550100071@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        // MessageStore3 is reset as well, because the receipt task below writes through its
        // instance.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, MessageStore3.class);
    }

    @Test
    public void listsARecipientsReadReceiptAndOpensTheirChat() {
        MessageKey key = new MessageKey(JidResolver.getInstance().resolve(GROUP), true, "d1");
        TextMessage sent = new TextMessage(key, 1000L);
        sent.setText("meeting at 5");
        // Two recipients are declared but only one receipt is recorded, and the list must show
        // exactly that one row.
        sent.recipientCount = 2;
        MessageStore.getInstance().addMessage(sent);
        // run() is called on the test thread so the receipt is stored before the activity loads;
        // the callback is an empty anonymous subclass.
        new TargetStatusUpdateTask(MessageStore3.getInstance(), key, BEA, 13, 5000L, new Callback<Object>() {
        }).run();

        MessageDetailsActivity activity = Robolectric.buildActivity(MessageDetailsActivity.class,
                MessageDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), key)).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("meeting at 5", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so its views can be read and clicked without
        // a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.receipt_status)).getText().toString().startsWith("Read "));

        row.performClick();
        // Idling lets any work posted by the click handler start the next activity before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BEA, shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));
    }
}
