/*
 * Exercises MediaView, the media viewer. The first test stores an outgoing image message whose
 * file is a red PNG on disk, then checks that the current page draws it, shows its caption and
 * titles the sender "You". The second test stores an incoming encrypted video and serves it by
 * hand over a single loopback HTTP connection. It taps the chat row to start the download and taps
 * again to open the viewer. It then reads the player's data source while only half the body has
 * been sent, and again after the rest arrives.
 */
package com.NorviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.download.DownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingAnImageMessageShowsIt() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class);
        File file = folder.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Jid chat = JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER);
        // The key is marked fromMe true, which is why the title below reads "You".
        VideoMessage2 image = new VideoMessage2(new MessageKey(chat, true, "img1"), 1000L);
        image.mediaData = new MediaData();
        image.mediaData.file = file;
        image.caption = "sunset";
        MessageStore.getInstance().addMessage(image);

        MediaView view = Robolectric.buildActivity(MediaView.class, MediaView.createIntent(image, chat, RuntimeEnvironment.getApplication(), null, 5)).setup().get();
        PhotoView photo = null;
        // Polls up to 100 times at 20 ms until the current page's PhotoView is laid out and its
        // drawn centre pixel is red.
        for (int i = 0; i < 100 && photo == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            PhotoView found = view.findPhotoView(view.getCurrentPage());
            if (found != null && found.getWidth() > 0) {
                Bitmap shown = Bitmap.createBitmap(found.getWidth(), found.getHeight(), Bitmap.Config.ARGB_8888);
                found.draw(new Canvas(shown));
                if (shown.getPixel(found.getWidth() / 2, found.getHeight() / 2) == Color.RED) {
                    photo = found;
                }
            }
        }
        assertNotNull("the image is drawn in the current page", photo);
        // The caption is looked up inside the pager child tagged with the current page index.
        assertEquals("sunset", ((TextView) view.pager.findViewWithTag(view.getCurrentPage()).findViewById(R.id.caption)).getText().toString());
        assertEquals("You", view.titleLabel.getText().toString());
    }

    /**
     * A video downloading from the media host plays in the viewer while half of its body has arrived: the download decrypts each
     * piece into the chunk file as it comes, and the player reads it; the rest follows when the host sends it.
     */
    @Test
    public void aVideoPlaysInTheViewerWhileHalfOfItHasArrived() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class, DownloadManager.class);
        // Gives every data source an empty MediaInfo, so preparing the shadow player on the chunk
        // file does not fail for lack of registered info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Jid chat = JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER);
        VideoMessage video = new VideoMessage(new MessageKey(chat, false, "vid1"), 2000L);
        video.mediaData = new MediaData();
        video.mediaData.mediaKey = new byte[32];
        // 64 KiB of plaintext (65,536 bytes) from a Random seeded with 7, so the bytes repeat
        // every run and can be compared after decryption.
        byte[] plain = new byte[64 * 1024];
        new Random(7).nextBytes(plain);
        byte[] body = MediaCipher.encrypt(video.mediaData.mediaKey, plain);
        // fileSize is the plaintext length, 65,536, not the length of the encrypted body.
        video.fileSize = plain.length;
        // Port 0 picks a free port, the backlog is 1 and the socket is bound to loopback. The
        // 10-second timeout makes accept fail the test rather than hang if no request comes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            video.mediaUrl = "http://127.0.0.1:" + server.getLocalPort() + "/video";
            MessageStore.getInstance().addMessage(video);
            // Home, the chat, a tap on the video's row downloads it
            Conversation conversation = HomePath.openFirstChat().get();
            conversation.listView.performItemClick(conversation.adapter.getView(0, null, conversation.listView), 0, 0);
            try (Socket fetch = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(fetch.getInputStream(), StandardCharsets.US_ASCII));
                // Consumes request lines up to the blank line that ends the headers; nothing after
                // it is read.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                OutputStream out = fetch.getOutputStream();
                // Content-Length announces the full encrypted length, so the client keeps waiting
                // for more after the first half.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                // Only body.length / 2 bytes are sent and flushed, leaving the download part way
                // through.
                out.write(body, 0, body.length / 2);
                out.flush();
                // a second tap, while it downloads, opens the viewer
                conversation.listView.performItemClick(conversation.adapter.getView(0, null, conversation.listView), 0, 0);
                MediaView view = Robolectric.buildActivity(MediaView.class, shadowOf(conversation).getNextStartedActivity()).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                assertNotNull("the video plays in its page", view.videoPlayer);
                byte[] buffer = new byte[plain.length];
                int read = 0;
                // Reads from the data source at the running offset and adds each result, counting
                // negative results as zero, until at least 16 KiB (16,384 bytes) has been read or
                // 10 seconds pass.
                for (long deadline = System.currentTimeMillis() + 10000; read < 16 * 1024 && System.currentTimeMillis() < deadline; ) {
                    read += Math.max(0, view.videoPlayer.dataSource.readAt(read, buffer, read, plain.length - read));
                }
                // The read must stay below 65,536 bytes because only half of the encrypted body
                // has been sent.
                assertTrue("the player reads the half that arrived: " + read, read >= 16 * 1024 && read < plain.length);
                // A read of the last byte returns 0 while that part has not yet arrived.
                assertEquals(0, view.videoPlayer.dataSource.readAt(plain.length - 1, buffer, 0, 1));
                // The remainder is body.length - body.length / 2 bytes, so an odd body length
                // still sends every byte exactly once.
                out.write(body, body.length / 2, body.length - body.length / 2);
                out.flush();
                for (long deadline = System.currentTimeMillis() + 10000; read < plain.length && System.currentTimeMillis() < deadline; ) {
                    read += Math.max(0, view.videoPlayer.dataSource.readAt(read, buffer, read, plain.length - read));
                }
                // The whole buffer must equal the original plaintext, so the pieces decrypted as
                // they arrived join into the full video.
                assertArrayEquals(plain, buffer);
            }
        }
    }
}
