/*
 * Checks that FutureMessageStoreLoader turns a stored FutureProofMessage back into the message its
 * bytes carry. A FutureProofMessage whose data is a serialized text proto is stored. The loader is
 * then run synchronously through run(). The message is loaded again under the same key, and it
 * must come back as a TextMessage holding the proto's text.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.NorviLin.localizedtext.ActionMessage.CallProto;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.b.FutureProofMessage;
import com.NorviLin.protocol.media.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FutureMessageStoreLoaderTest {
    @Test
    public void storedFutureProofMessageBecomesTheMessageItCarries() throws Exception {
        SingletonReset.reset(MessageDependencies.class, MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class,
                ThumbnailStore.class, SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class,
                CallLogStore.class, MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class);
        MessageKey key = new MessageKey(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER), false, "future1");
        // The key is incoming (fromMe false). The byte 12 is stored as given, and setData below
        // holds the serialized CallProto whose text the loader must recover.
        FutureProofMessage stored = new FutureProofMessage(key, 1000L, (byte) 12);
        stored.setData(new CallProto.SendContext().getBuilder().setText("now readable").d().toByteArray());
        MessageStore.getInstance().addMessage(stored);

        // run() is called directly on the test thread, and the assert follows with no waiting, so
        // the test relies on the rewrite being finished when run returns.
        new FutureMessageStoreLoader(MessageDependencies.getInstance()).run();

        // The cache holder and loader are replaced after the loader has run, so loadByKey reads
        // through new instances rather than ones that saw the original addMessage.
        SingletonReset.reset(MessageCacheHolder.class, MessageLoader.class);
        Message2 read = MessageLoader.getInstance().loadByKey(key);
        assertTrue(read instanceof TextMessage);
        assertEquals("now readable", read.getText());
    }
}
