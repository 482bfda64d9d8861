/*
 * Drives the message viewer from a chat's menu and checks that it lists the contact's stored text.
 * The test clears every store singleton, stores one incoming text, opens the chat, clicks menu
 * item 12, and builds the viewer from the intent the chat started. The viewer fills its list
 * asynchronously, so the test idles the main looper until an adapter appears and then reads the
 * one row.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.data.CallLogStore;
import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactBlocker;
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
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.gb.atnfas.ViewMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewMessagesTest {
    /**
     * The contact's jid, a phone number at the user server, resolved later into the stored
     * message's key.
     */
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    /** From the chat's menu: the texts the contact sent, listed by the mod's message viewer. */
    @Test
    public void chatMenuListsTheContactsTexts() throws Exception {
        // Every store the chat and the viewer read is reset, so no messages, chats or config are
        // left over from earlier tests in the same JVM.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, ChatMuteStore.class,
                ContactBlocker.class, com.NorviLin.core.AbTestConfig.class);
        // fromMe is false, so this is a text the contact sent, with id "a1" and timestamp 1000.
        TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(ANN), false, "a1"), 1000L);
        hello.setText("hello");
        MessageStore.getInstance().addMessage(hello);
        Conversation chat = HomePath.openChat(ANN);
        // Item 12 only starts the viewer; the shadow keeps the started intent instead of launching
        // it, so it is built by hand on the next line.
        shadowOf(chat).clickMenuItem(12);
        ViewMessages viewer = Robolectric.buildActivity(ViewMessages.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        ListView list = viewer.findViewById(android.R.id.list);
        // The adapter is set after background work posts back, so this polls up to 500 times at 10
        // ms (about 5 s), idling the main looper each time so the posted result can run.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one row: the single stored text and nothing else from the chat.
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convert view inflates a fresh row, whose tv_message holds the
        // message text.
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message);
        assertEquals("hello", text.getText().toString());
    }
}
