/*
 * Checks that ChatStore and ChatRepository load the chat list from the chat_list table, and load
 * it again on reset. Rows are inserted straight into the database, so the stores see only what the
 * table holds. DatabaseLocks, both stores, ContactStore and the config are reset first, so no
 * database or cache from an earlier test is reused.
 */
package com.NorviLin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    @Test
    public void chatListIsReadFromTheDatabaseAndAgainAfterReset() throws Exception {
        SingletonReset.reset(DatabaseLocks.class, ChatStore.class, ChatRepository.class, ContactStore.class, AppConfig2.class);
        Jid group = JidResolver.getInstance().resolve("15550100001-1500000000@" + JidUtils.GROUP_SERVER);
        Jid user = JidResolver.getInstance().resolve("15550100004@" + JidUtils.USER_SERVER);
        // The group row is written before ChatStore.getInstance, so the first load already sees
        // it.
        addChatRow(group, "Climbing", 2);

        ChatStore chats = ChatStore.getInstance();
        assertEquals(2, chats.getUnseenCount(group));
        assertEquals("Climbing", ChatRepository.getInstance().getChat(group).displayName);
        // The user row does not exist yet.
        assertFalse(ChatRepository.getInstance().hasChat(user));

        // This row is inserted after the first load, so it appears only once reset reads the table
        // again.
        addChatRow(user, null, 0);
        chats.reset();
        assertTrue(chats.containsChat(user));
        // After the reload, both the group and the user chat are listed.
        assertEquals(2, ChatRepository.getInstance().getChatJids().size());
    }

    private static void addChatRow(Jid jid, String subject, int unseen) {
        ContentValues values = new ContentValues();
        // Only the jid, subject and unseen count are set. The subject comes back as the chat's
        // displayName, as checked above.
        values.put("key_remote_jid", jid.raw);
        values.put("subject", subject);
        values.put("unseen_message_count", unseen);
        // Writes to the SQLite database directly rather than through ChatStore, so the store
        // learns of the row only by reading the table.
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().sqlite.insert("chat_list", null, values);
    }
}
