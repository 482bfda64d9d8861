/*
 * Tests replying to a status. One text status from BEN is stored, playback opens through
 * HomePath.openFirstStatus(), and the reply button starts StatusReplyActivity. Sending "enjoy!"
 * there must store a message that quotes the status. The message, chat and contact store
 * singletons are reset first, so the message loaded at the end can only be this reply.
 */
package com.NorviLin.statusplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.NorviLin.AppConfig2;
import com.NorviLin.HomePath;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.StatusTabStats;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.StatusStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusReplyActivityTest {
    private static final String BEN = "15550100071@" + JidUtils.USER_SERVER;

    @Test
    public void replyFromAStatusPlayedFromTheTabGoesToItsPosterQuotingTheStatus() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, ContactStore.class, AppConfig2.class, StatusTabStats.class,
                com.NorviLin.data.ContactSettings.class);
        // Gives BEN a contactId of 3 and saves the entry before playback reads contacts.
        ChatEntry2 contact = ContactStore.getInstance().getContact(BEN);
        contact.contactId = 3L;
        ContactStore.getInstance().update(contact);
        // The key uses the resolved status broadcast JID, not-from-me, id "st1". remoteResource
        // names BEN as the poster.
        TextMessage status = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(JidUtils.STATUS_RAW_JID), false, "st1"), System.currentTimeMillis());
        status.remoteResource = BEN;
        status.setText("at the beach");
        MessageStore.getInstance().addMessage(status);

        StatusPlaybackActivity playback = Robolectric.buildActivity(StatusPlaybackActivity.class, HomePath.openFirstStatus()).setup().get();
        // Polls until playback has inflated reply_btn, up to 500 rounds.
        for (int i = 0; i < 500 && playback.findViewById(R.id.reply_btn) == null; i++) {
            idle();
        }
        playback.findViewById(R.id.reply_btn).performClick();
        // Builds the reply activity from the intent that playback started, so it receives whatever
        // that intent carries.
        StatusReplyActivity activity = Robolectric.buildActivity(StatusReplyActivity.class, shadowOf(playback).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.entry)).setText("enjoy!");
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Message2 sent;
        // Loads BEN's message batch, moves to the last row, and takes column 0 as the id passed to
        // loadById.
        try (Cursor cursor = MessageStore.getInstance().loadMessageBatch(BEN, 1L).cursor) {
            cursor.moveToLast();
            sent = MessageLoader.getInstance().loadById(cursor.getLong(0));
        }
        // Joins the reply text and the quoted status text with a space, so one assertion checks
        // both.
        assertEquals("enjoy! at the beach", sent.getText() + " " + sent.quoted.getText());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10L);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
