/*
 * Checks MessageStore end to end against its SQLite database. It covers storing text messages and
 * reading them back by key, keeping the chat list in order with counts, clearing a chat while
 * keeping starred messages, deleting a chat and single messages, and hiding expired status posts.
 * setUp resets every singleton the store reaches, so each test starts with a fresh database and
 * empty caches. Tests then reset only the cache and loader singletons when a read must come from
 * the database rather than from memory.
 */
package com.NorviLin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.NorviLin.SingletonReset;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    private MessageStore store;
    private int nextId;

    @Before
    public void setUp() throws Exception {
        // Leaving any of these out would let that instance carry state over from an earlier test.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class,
                ThumbnailStore.class, SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class,
                CallLogStore.class, MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class);
        // The store is fetched after the reset, so it is built on the fresh instances.
        this.store = MessageStore.getInstance();
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    private TextMessage text(Jid chat, boolean fromMe, String text, long timestamp) {
        // JUnit makes a new test object for each test, so ids run id1, id2 and on within each test
        // and every key is distinct.
        TextMessage message = new TextMessage(new MessageKey(chat, fromMe, "id" + (++this.nextId)), timestamp);
        message.setText(text);
        return message;
    }

    @Test
    public void textMessageIsStoredAndReadBackByKey() throws Exception {
        TextMessage sent = text(jid("15550100001@" + JidUtils.USER_SERVER), false, "hello", 1000L);
        // The copy read back must carry the same rowId as this message.
        this.store.addMessage(sent);

        // Resetting the cache and loader forces loadByKey to read the row from the database, so a
        // different object comes back.
        SingletonReset.reset(MessageCacheHolder.class, MessageLoader.class);
        Message2 read = MessageLoader.getInstance().loadByKey(sent.key);
        assertNotSame(sent, read);
        assertTrue(read instanceof TextMessage);
        assertEquals("hello", read.getText());
        assertEquals(sent.rowId, read.rowId);
        // The same chat and id with fromMe set to true is a different key, so nothing is found.
        assertNull(MessageLoader.getInstance().loadByKey(new MessageKey(sent.key.jid, true, sent.key.id)));
    }

    @Test
    public void chatListIsOrderedByLastMessage() {
        Jid first = jid("15550100001@" + JidUtils.USER_SERVER);
        Jid second = jid("15550100002@" + JidUtils.USER_SERVER);
        // The first chat gets messages at 1000 and 3000, and the second chat gets one at 2000 in
        // between.
        this.store.addMessage(text(first, false, "a", 1000L));
        this.store.addMessage(text(second, true, "b", 2000L));
        TextMessage last = text(first, false, "c", 3000L);
        // This newest message puts the first chat back ahead of the second.
        this.store.addMessage(last);

        List<String> order = new ArrayList<>();
        // Sorts the chat view query newest first, and reads column 0 as each chat's jid.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase()
                .rawQuery(MessageQueries.chatViewQuery + " ORDER BY sort_timestamp DESC", null)) {
            while (cursor.moveToNext()) {
                order.add(cursor.getString(0));
            }
        }
        // The first chat, last active at 3000, comes before the second, last active at 2000.
        assertEquals(List.of(first.raw, second.raw), order);
        ChatInfo chat = ChatStore.getInstance().get(first);
        assertEquals(last.rowId, chat.lastMessageRowId);
        // Both messages in the first chat are incoming, so both count as unseen.
        assertEquals(2, chat.unseenMessageCount);
    }

    @Test
    public void clearingKeepsStarredMessagesAndDeletingRemovesThem() {
        Jid chat = jid("15550100003@" + JidUtils.USER_SERVER);
        TextMessage kept = text(chat, false, "keep", 1000L);
        TextMessage cleared = text(chat, false, "drop", 2000L);
        this.store.addMessage(kept);
        this.store.addMessage(cleared);
        // Setting starred changes only the object in memory. addMessageInBackground with -1 is
        // expected to succeed, and the clear below shows that the flag was stored.
        kept.starred = true;
        assertTrue(this.store.addMessageInBackground(kept, -1));

        // With these flags the starred message survives the clear and the other one is gone, as
        // the next lines check.
        this.store.clearMessagesService(chat, true, false);
        assertTrue(this.store.isMessageGone(cleared.key));
        assertFalse(this.store.isMessageGone(kept.key));
        // The loop reads column 4 of each row as the message text.
        MessageStore.CursorResult page = this.store.loadMessages(chat.raw, 1L, 50);
        List<String> texts = new ArrayList<>();
        // The loop does not call moveToFirst, so the returned cursor must already be on its first
        // row.
        while (!page.cursor.isAfterLast()) {
            texts.add(page.cursor.getString(4));
            page.cursor.moveToNext();
        }
        page.cursor.close();
        assertTrue(texts.contains("keep") && !texts.contains("drop"));

        // run() is called directly, with a listener that never cancels, so the deletion finishes
        // before the count below.
        new ChatDeletionTask(this.store, ChatDeletionManager.getInstance().getJob(chat, -1L), new ChatDeletionTask.ProgressListener() {
            public void onStart() {
            }

            public void onProgress(int deleted) {
            }

            public void onFinish() {
            }

            public boolean isCancelled() {
                return false;
            }
        }).run();
        // No unstarred messages remain for the chat after the deletion task.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND starred=0", new String[]{chat.raw})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }

        // Deleting the starred message itself removes it, so looking it up by key returns null.
        this.store.deleteMessage(kept, true, true, false);
        assertNull(this.store.getMessageByKey(kept.key));
    }

    @Test
    public void statusIsListedUnlessExpired() throws Exception {
        Jid status = jid(JidUtils.STATUS_RAW_JID);
        long now = Clock.getInstance().currentTimeMillis();
        TextMessage fresh = text(status, true, "today", now);
        fresh.remoteResource = "";
        // The stale post is 25 hours old, while the fresh one is stamped now.
        TextMessage stale = text(status, true, "yesterday", now - 25 * 3600 * 1000L);
        stale.remoteResource = "";
        this.store.addMessage(fresh);
        this.store.addMessage(stale);

        // These resets make the status listing and the loader read from the database.
        SingletonReset.reset(StatusStore.class, MessageCacheHolder.class, MessageLoader.class);
        StatusInfo mine = StatusStore.getInstance().getMyStatus();
        // Only the fresh post is counted, and it is the one returned.
        assertEquals(1, mine.totalCount);
        assertEquals(fresh.rowId, mine.rowId);
        // The expired post is not loaded by key either.
        assertNull(MessageLoader.getInstance().loadByKey(stale.key));
    }
}
