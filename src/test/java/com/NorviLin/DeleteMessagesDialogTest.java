/*
 * Checks the two outcomes of the delete-messages dialog on a message the user sent. The positive
 * button removes only the chosen message from MessageStore. The neutral button turns the message
 * into a RevokedMessage and hands a revoke to MessageSender. Every test resets the store
 * singletons in setUp, stores its messages with sent, and then runs confirm, which shows the
 * dialog, clicks a button and drains the store's looper before the main one.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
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
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.RevokedMessage;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteMessagesDialogTest {
    private Jid chat;
    private MessageStore store;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the chat jid and the store are fetched below, so those instances
        // are taken after it and no rows from another test are seen.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class,
                ChatManager.class, AbTestConfig.class);
        chat = JidResolver.getInstance().resolve("15550100051@" + JidUtils.USER_SERVER);
        store = MessageStore.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Committed before any dialog is built, so every dialog in these tests is created with
        // this setting already false.
        AbTestConfig.getInstance().edit().putBoolean("pref_revoke_nux", false).commit();
    }

    private Message2 sent(String id, String body) {
        // Outgoing key (fromMe true) in the test's chat, with timestamp 1000; status is set to 5
        // before the store sees the message.
        TextMessage message = new TextMessage(new MessageKey(chat, true, id), 1000L);
        message.setText(body);
        message.status = 5;
        store.addMessage(message);
        return message;
    }

    /** Builds the dialog for the messages, shows it and presses the button. */
    private void confirm(Message2 selected, int button) {
        // The 7 passed here is what the revoke test later finds as the revoke's editVersion; the
        // final lambda is a no-op callback.
        Dialog dialog = DeleteMessagesDialog.createDialog(activity, MessageWorker.getInstance(), Clock.getInstance(), EmojiDrawableCache.getInstance(),
                ChatManager.getInstance(), ContactStore.getInstance(), ContactNames.getInstance(), StringResources.getInstance(),
                AbTestConfig.getInstance(), Collections.singletonList(selected), chat, 7, () -> { });
        dialog.show();
        ((AlertDialog) dialog).getButton(button).performClick();
        // The store's handler looper is idled first and the main looper second, so main-thread
        // work that the store posts while handling the click also runs before the asserts.
        shadowOf(store.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletedForMeLeavesTheStore() {
        Message2 selected = sent("d1", "delete me");
        Message2 other = sent("d2", "keep me");
        confirm(selected, DialogInterface.BUTTON_POSITIVE);
        // Two messages are stored so that the test also proves the delete touches only the
        // selected key.
        assertTrue(store.isMessageGone(selected.key));
        assertFalse(store.isMessageGone(other.key));
    }

    @Test
    public void deletedForEveryoneIsRevokedAndTheRevokeSent() {
        List<Message2> revokes = new ArrayList<>();
        // Collects every message the sender's observer reports; the test expects exactly one, the
        // revoke.
        MessageSender.Listener listener = revokes::add;
        MessageSender.getInstance().observer.register(listener);
        try {
            Message2 selected = sent("r1", "oops");
            confirm(selected, DialogInterface.BUTTON_NEUTRAL);
            Message2 stored = store.getMessageByKey(selected.key);
            assertTrue(stored instanceof RevokedMessage);
            assertEquals(1, revokes.size());
            // The revoke carries the selected message's own key. Its editVersion is 7, traced from
            // the 7 given to createDialog in confirm.
            assertEquals(selected.key, revokes.get(0).key);
            assertEquals(7, revokes.get(0).editVersion);
        } finally {
            // Unregistered in finally because MessageSender is a shared instance, and a leftover
            // listener would keep collecting in later tests.
            MessageSender.getInstance().observer.unregister(listener);
        }
    }
}
