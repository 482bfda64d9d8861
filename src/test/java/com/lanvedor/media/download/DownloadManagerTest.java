/*
 * Exercises DownloadManager on a received image and on one already marked as transferred. The
 * first test encrypts known bytes with MediaCipher, uploads them to a local MediaServer through
 * UploadManager to get a real URL, fills in the message's key and both hashes, and then waits for
 * the listener's outcome. The second test checks that a message marked transferred never enters
 * the active-download map.
 */
package com.lanvedor.media.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NorviLin.ConnectionManager;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.transfer.RateLimiter;
import com.lanvedor.media.upload.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void receivedImageIsFetchedCheckedAndDecrypted() throws Exception {
        SingletonReset.reset(DownloadManager.class);
        byte[] plain = "jpeg bytes".getBytes();
        // The message gets the same 32-byte key that encrypted the body, so the downloaded bytes
        // can only decrypt with it.
        byte[] key = new byte[32];
        byte[] body = MediaCipher.encrypt(key, plain);
        try (MediaServer server = new MediaServer()) {
            VideoMessage2 message = new VideoMessage2(new Message2.MessageKey(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER), false, "in1"), 1000L);
            message.mediaData = new MediaData();
            message.mediaData.mediaKey = key;
            // Uploading through UploadManager gives a URL in the form the media server serves,
            // instead of one built by hand.
            message.mediaUrl = new UploadManager(Clock.getInstance(), ConnectionManager.getInstance()).upload(server.host(), "image", body, new RateLimiter(0), percent -> { }).getString("url");
            // Both hashes use the bytes the download will see: the encrypted body for
            // fileEncSha256 and the plain bytes for fileSha256, so the manager's checks pass only
            // on a faithful download.
            message.fileEncSha256 = MediaCipher.sha256(body);
            message.fileSha256 = MediaCipher.sha256(plain);
            // The queue holds one outcome; a second listener call would throw from add on the full
            // queue.
            BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(1);

            DownloadManager.getInstance().download(message, new DownloadListener() {
                @Override
                public void onComplete(DownloadResult result, MediaData media) {
                    outcome.add(result);
                }

                @Override
                public void onFailed(boolean permanent) {
                    outcome.add("failed permanent=" + permanent);
                }
            });

            // poll returns null after 10 s, and String.valueOf then shows "null" or the failure
            // text in the assertion message.
            Object result = outcome.poll(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(result), result instanceof DownloadResult);
            assertArrayEquals(plain, Files.readAllBytes(((DownloadResult) result).file.toPath()));
            // The manager must also mark the message's media as transferred, which the second test
            // relies on.
            assertEquals(true, message.mediaData.transferred);
        }
    }

    @Test
    public void tappingAnAlreadyDownloadedImageQueuesNothing() throws Exception {
        SingletonReset.reset(DownloadManager.class);
        VideoMessage2 message = new VideoMessage2(new Message2.MessageKey(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER), false, "in2"), 1000L);
        message.mediaData = new MediaData();
        message.mediaData.transferred = true;

        // A null listener is passed because no callback is expected when nothing is queued.
        DownloadManager.getInstance().download(message, null);

        assertTrue(DownloadManager.getInstance().activeDownloads.isEmpty());
    }
}
