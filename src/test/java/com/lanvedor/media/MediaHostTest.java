/*
 * Drives MediaHost end to end against a local ChatServer and MediaServer. setUp resets the media
 * singletons, stores the account's "cc" and "ph" values and points the chat and media hosts at the
 * two servers; tearDown disconnects the client before closing them. One test sends an image to a
 * group and checks both the uploaded ciphertext and the stanza a group member receives. The other
 * test checks that expiry removes old media and its file while keeping recent media. The await
 * helper repeatedly idles the main looper, because stored results and deliveries only appear after
 * posted work runs.
 */
package com.lanvedor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.NorviLin.MediaGroup;
import com.NorviLin.MediaMessageFactory;
import com.NorviLin.PeerSocket;
import com.NorviLin.SingletonReset;
import com.NorviLin.app.Defaults;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.*;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.MediaData;
import android.util.Base64;

import com.lanvedor.media.upload.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaHostTest {
    /**
     * The part of the group id before "-" equals the "cc" value followed by the "ph" value stored
     * in setUp.
     */
    private static final String GROUP = "15550100001-1500000000@" + JidUtils.GROUP_SERVER;
    private ChatServer chatServer;
    private MediaServer mediaServer;

    @Before
    public void setUp() throws Exception {
        // Resetting the connected singletons first keeps state from an earlier test out of the
        // stores, the upload queue and MediaHost.
        SingletonReset.resetConnectedApp(StoreManager.class, MediaMessageFactory.class, UploadManager.class, MediaHost.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // The chat server's port is read back with getPort when the host is configured rather than
        // being fixed here.
        chatServer = new ChatServer(0);
        mediaServer = new MediaServer();
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + chatServer.getPort());
        Defaults.instance.setDebugMediaHost(mediaServer.host());
    }

    @After
    public void tearDown() throws Exception {
        // The client disconnects before the servers close, so the chat server is not torn down
        // under a live session.
        MessagingClient.getInstance().disconnect();
        chatServer.close();
        mediaServer.close();
    }

    @Test
    public void imageIsUploadedEncryptedThenSent() throws Exception {
        assertTrue(MessagingClient.getInstance().login());
        // a member of the group sees what the group gets
        String member = "15550100002@" + JidUtils.USER_SERVER;
        com.NorviLin.GroupParticipantsStore.getInstance().addParticipants(JidResolver.getInstance().resolve(GROUP), Collections.singletonList(JidResolver.getInstance().resolve(member)));
        // The member connects on its own socket, and its first node must be "success" before the
        // group send, or the member could miss the message.
        PeerSocket group = new PeerSocket(chatServer.getPort(), member);
        assertEquals("success", group.next(10).tag);
        File image = new File(AppComponent.instance.context.getFilesDir(), "photo.jpg");
        byte[] plain = "jpeg bytes".getBytes();
        Files.write(image.toPath(), plain);
        MediaData data = new MediaData();
        data.file = image;

        // createMediaMessages gets a single group recipient and the file-backed MediaData; the
        // returned group's message is the one whose upload fields are checked below.
        MediaGroup sent = MediaMessageFactory.getInstance().createMediaMessages(Collections.singletonList(GROUP), data, (byte) 1, "look", null, null, null, false);
        sent.getMessage().mimeType = "image/jpeg"; // as the chat sets it, for the picture's media proto
        MediaHost.getInstance().send(sent);

        // Nodes other than "message" are polled off and dropped; await keeps idling and retrying
        // until a message node arrives or 10 s pass.
        ProtocolNode stanza = await(() -> {
            for (ProtocolNode node = group.received.poll(); node != null; node = group.received.poll()) {
                if ("message".equals(node.tag)) {
                    return node;
                }
            }
            return null;
        }, false);
        group.close();
        MediaMessage message = sent.getMessage();
        // Id and type are joined into one string so a mismatch in either shows both in the failure
        // message.
        assertEquals(message.key.id + " media", stanza.getAttribute("id") + " " + stanza.getAttribute("type"));
        assertTrue(message.mediaUrl, message.mediaUrl.startsWith("http://" + mediaServer.host() + "/d/"));
        byte[] uploaded = mediaServer.get(message.mediaUrl);
        assertEquals(32, message.mediaData.mediaKey.length);
        // The uploaded body is 26 bytes: the 10 plain bytes of "jpeg bytes" plus 16 more, so the
        // server holds the encrypted form, not the file.
        assertEquals(16 + 10, uploaded.length);
        // fileEncSha256 must hash the bytes the server stored and fileSha256 the plain bytes, both
        // as Base64 in the form sha256 produces.
        assertEquals(sha256(uploaded) + " " + sha256(plain), message.fileEncSha256 + " " + message.fileSha256);
    }

    @Test
    public void expiryDeletesOldMediaWithItsFile() throws Exception {
        MediaHost host = MediaHost.getInstance();
        long now = System.currentTimeMillis();
        // With the 30-day limit below, the 40-day-old message is past the limit and the 1-day-old
        // one is within it.
        VideoMessage2 old = received("old", now - TimeUnit.DAYS.toMillis(40));
        VideoMessage2 recent = received("recent", now - TimeUnit.DAYS.toMillis(1));
        // Messages are offered to host.index here because received only adds them to MessageStore.
        host.index.accept(old);
        host.index.accept(recent);

        host.expireMedia(TimeUnit.DAYS.toMillis(30));

        // The old file's deletion is asserted without waiting, while removal from the message
        // store is awaited because it becomes visible only after looper work runs.
        assertFalse(old.mediaData.file.exists());
        assertTrue(recent.mediaData.file.exists());
        // The lambda returns null once loadByKey finds nothing; with wantNull true, await waits
        // for that and fails after 10 s if the message stays stored.
        assertEquals(null, await(() -> MessageLoader.getInstance().loadByKey(old.key) == null ? null : "still stored", true));
        assertTrue(MessageLoader.getInstance().loadByKey(recent.key) != null);
    }

    private static VideoMessage2 received(String id, long timestamp) throws Exception {
        // Every message comes from the same non-own sender, so the id alone tells the messages
        // apart, and it also names each message's file.
        VideoMessage2 message = new VideoMessage2(new Message2.MessageKey(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER), false, id), timestamp);
        message.mediaData = new MediaData();
        message.mediaData.file = new File(AppComponent.instance.context.getFilesDir(), id + ".jpg");
        Files.write(message.mediaData.file.toPath(), id.getBytes());
        MessageStore.getInstance().addMessage(message);
        return message;
    }

    /** result's value once it is null (wantNull) or not null, within 10 s. */
    private static <T> T await(Callable<T> result, boolean wantNull) throws Exception {
        // The deadline is 10 s of wall time; each round idles the main looper, checks the value
        // and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            // The nullness of the value is compared with wantNull, so one helper waits both for
            // something to appear and for it to disappear.
            if ((value == null) == wantNull) {
                return value;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
        fail("timed out");
        // fail throws, so this return is only there to satisfy the compiler.
        return null;
    }

    private static String sha256(byte[] bytes) throws Exception {
        // NO_WRAP keeps line breaks out of the Base64 text, so it compares equal to the message's
        // stored hash strings.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.NO_WRAP);
    }
}
