/*
 * Stores one image message in each of two chats, with files of known size in a temporary folder.
 * It then checks that StorageUsageActivity lists the chats by media size. It opens the bigger
 * chat's detail screen, clears the chat, and runs ConversationDeleteService by hand. Finally it
 * checks that the file is gone and, once the detail result is fed back, that only the smaller chat
 * remains.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.ConversationDeleteService;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.StorageUsageManager;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StorageUsageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a zero-filled file of bytes length named <id>.jpg and stores a VideoMessage2 that
     * points at it. Returns the chat jid so the test can compare it with list entries.
     */
    private Jid addImage(String number, String id, int bytes) throws Exception {
        File file = folder.newFile(id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        Jid chat = JidResolver.getInstance().resolve(number + "@" + JidUtils.USER_SERVER);
        VideoMessage2 image = new VideoMessage2(new MessageKey(chat, true, id), 1000L);
        image.mediaData = new MediaData();
        image.mediaData.file = file;
        MessageStore.getInstance().addMessage(image);
        return chat;
    }

    /**
     * Pumps the main looper for a fixed time of about 500 ms (50 rounds of 10 ms) without waiting
     * on any condition.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsChatsByMediaSizeAndClearingAChatFreesIt() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class, ChatDeletionManager.class, StorageUsageManager.class, ChatManager.class);
        // 3000 + 10000 bytes gives the 13000 total checked below.
        Jid small = addImage("15550100001", "small", 3000);
        Jid big = addImage("15550100002", "big", 10000);

        StorageUsageActivity list = Robolectric.buildActivity(StorageUsageActivity.class).setup().get();
        idle();
        // The 10000-byte chat comes first because the list is ordered by size, largest first.
        assertEquals(big.raw, list.usageListState.items.get(0).contactJid);
        assertEquals(small.raw, list.usageListState.items.get(1).contactJid);
        assertEquals(13000L, list.storageUsageManager.loadAll().stream().mapToLong(i -> i.chatMemory.overallSize).sum());

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.storage_usage_list);
        // Lays out the RecyclerView so its rows exist as child views. Child 1 opens the big chat,
        // as the later checks on big.jpg show.
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(1).performClick();
        // The request intent is kept so that receiveResult below is matched to it.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        StorageUsageDetailActivity detail = Robolectric.buildActivity(StorageUsageDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.storage_usage_detail_manage).performClick();
        detail.findViewById(R.id.storage_usage_detail_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The detail screen sets result code 1 after the chat is cleared.
        assertEquals(1, shadowOf(detail).getResultCode());

        Intent job;
        // Skips any other started services until the delete request.
        do {
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"action_delete".equals(job.getAction()));
        // Robolectric does not run started services itself, so the delete service is created and
        // started by hand.
        Robolectric.buildService(ConversationDeleteService.class, job).create().startCommand(0, 1);
        File bigFile = new File(folder.getRoot(), "big.jpg");
        // The delete may run off the test thread, so the file is polled up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && bigFile.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the cleared chat's media file is deleted", bigFile.exists());
        assertEquals(0L, StorageUsageManager.getInstance().computeChatUsage(big.raw).overallSize);
        // Returning the detail result lets the list drop the cleared chat.
        shadowOf(list).receiveResult(open, 1, shadowOf(detail).getResultIntent());
        assertEquals(1, list.usageListState.items.size());
        assertEquals(small.raw, list.usageListState.items.get(0).contactJid);
    }
}
