/*
 * Checks that the chat list orders chats by their latest message. Each test starts from fresh
 * message, chat and list singletons. It adds incoming text messages through MessageStore, then
 * reads ChatList's entries once the main looper has run the updates those messages post.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageDispatcher;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.StatusStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListManagerTest {
    private MessageStore store;

    @Before
    public void setUp() throws Exception {
        // Every store on the add path is reset, so a chat from another test cannot appear in the
        // list.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatStore.class, StatusStore.class, ChatDeletionManager.class, ContactStore.class, ChatRepository.class,
                MessageDispatcher.class, ChatListManager.class, ChatList.class);
        store = MessageStore.getInstance();
    }

    /**
     * Adds one incoming message that uses the id as both key id and text, then idles so ChatList
     * is updated before the caller reads it.
     */
    private void receive(Jid chat, String id, long timestamp) {
        TextMessage message = new TextMessage(new MessageKey(chat, false, id), timestamp);
        message.setText(id);
        store.addMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The JIDs are copied out in list order, so comparisons check the order as well as the
     * contents.
     */
    private static List<Jid> shownChats() {
        List<Jid> jids = new ArrayList<>();
        for (ChatList.Entry entry : ChatList.getInstance().entries) {
            jids.add(entry.jid);
        }
        return jids;
    }

    @Test
    public void chatWithNewestMessageIsListedFirst() {
        Jid first = JidResolver.getInstance().resolve("15550100011@" + JidUtils.USER_SERVER);
        Jid second = JidResolver.getInstance().resolve("15550100012@" + JidUtils.USER_SERVER);
        receive(first, "a", 1000L);
        receive(second, "b", 2000L);
        // Timestamps 1000 then 2000 put second on top; a message at 3000 in first then moves first
        // back above second.
        assertEquals(List.of(second, first), shownChats());

        receive(first, "c", 3000L);
        assertEquals(List.of(first, second), shownChats());
    }
}
