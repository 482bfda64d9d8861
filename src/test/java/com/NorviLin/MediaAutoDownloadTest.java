/*
 * Drives received-image downloads end to end under Robolectric. Each test resets the app
 * singletons and fakes the active network type through the ConnectivityManager shadow. It then
 * stores a red PNG, encrypted and uploaded to a local MediaServer, as an incoming message from
 * ANN. The download pipeline must fetch and decrypt that image, either by itself or after a tap on
 * its row. The tests poll the message's mediaData.transferred flag through await, which drains the
 * main looper between checks. The first test also opens the viewer and samples the drawn bitmap's
 * centre pixel to confirm the decrypted image is shown.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.data.*;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.download.DownloadManager;
import com.lanvedor.media.transfer.RateLimiter;
import com.lanvedor.media.upload.UploadManager;
import com.lanvedor.util.NetworkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAutoDownloadTest {
    /**
     * The same raw jid string resolves the sender, opens the chat and keys the per-chat
     * preferences, so all three must stay in step.
     */
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Resets every singleton the receive, chat and download paths touch, so stores, cached
        // settings and the download queue from one test never carry into the next; a class left
        // out of this list would keep its earlier instance.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, ChatMuteStore.class,
                ContactBlocker.class, AbTestConfig.class, AutoDownloadSettings.class, NetworkState.class, DownloadManager.class);
    }

    @Test
    public void receivedImageDownloadsByItselfOnWifiAndAnotherOnTapThenShows() throws Exception {
        try (MediaServer server = new MediaServer()) {
            // Wi-Fi is set before the message is stored so the download decision sees it; no user
            // action follows, so the message must download on its own.
            network(ConnectivityManager.TYPE_WIFI);
            VideoMessage2 onWifi = received(server, "w1");
            await(() -> onWifi.mediaData.transferred);

            // The zero cellular mask written next only applies once onSettingsChanged reloads the
            // settings; the assertFalse below relies on it to keep the mobile-network message
            // waiting.
            network(ConnectivityManager.TYPE_MOBILE);
            AbTestConfig.getInstance().edit().putInt("autodownload_cellular_mask", 0).commit();
            AutoDownloadSettings.getInstance().onSettingsChanged();
            VideoMessage2 tapped = received(server, "m1");
            // Idling the looper after opening lets the adapter load its rows before indexOf looks
            // up the tapped message by its key.
            Conversation c = HomePath.openChat(ANN);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(tapped.mediaData.transferred);
            int position = c.adapter.indexOf(tapped.key);
            View row = c.adapter.getView(position, null, c.listView);
            // The first click on the undownloaded row starts its download.
            c.listView.performItemClick(row, position, c.adapter.getItemId(position));
            await(() -> tapped.mediaData.transferred);

            // The same row and position are clicked again now that the image has transferred; this
            // time the click opens the viewer, which is read back as the next started activity.
            c.listView.performItemClick(row, position, c.adapter.getItemId(position));
            Intent viewer = shadowOf(c).getNextStartedActivity();
            assertEquals(MediaView.class.getName(), viewer.getComponent().getClassName());
            MediaView view = Robolectric.buildActivity(MediaView.class, viewer).setup().get();
            boolean red = false;
            // Polls up to 100 times at 20 ms, about 2 seconds, because the image decodes
            // asynchronously. Each round idles the looper and, once the current PhotoView has a
            // nonzero width, draws it into a bitmap and checks the centre pixel.
            for (int i = 0; i < 100 && !red; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                PhotoView photo = view.findPhotoView(view.getCurrentPage());
                if (photo != null && photo.getWidth() > 0) {
                    Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                    photo.draw(new Canvas(shown));
                    red = shown.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) == Color.RED;
                }
            }
            assertTrue("the downloaded image is drawn in the viewer", red);
        }
    }

    /** A chat with the mod's custom auto-download on follows its own switches, not the network's mask. */
    @Test
    public void chatWithCustomAutoDownloadFollowsItsOwnSwitch() throws Exception {
        try (MediaServer server = new MediaServer()) {
            network(ConnectivityManager.TYPE_MOBILE);
            AbTestConfig.getInstance().edit().putInt("autodownload_cellular_mask", 0).commit();
            AutoDownloadSettings.getInstance().onSettingsChanged();
            // Per-chat flags keyed by ANN's raw jid are written to that named preferences file, so
            // this chat's own image switch applies while the cellular mask is 0.
            RuntimeEnvironment.getApplication().getSharedPreferences(com.gb.atnfas.DownloadManager.Name, Context.MODE_PRIVATE).edit()
                    .putBoolean("use_privacy_jid_" + ANN, true).putBoolean("image_" + ANN, true).commit();
            VideoMessage2 image = received(server, "c1");
            await(() -> image.mediaData.transferred);
        }
    }

    private static void network(int type) {
        // Replaces the shadow ConnectivityManager's active network with one of the given type,
        // subtype 0, marked available and connected.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A red image from Ann, uploaded encrypted to the media stand-in and stored as received. */
    private static VideoMessage2 received(MediaServer server, String id) throws Exception {
        // Builds a 40x30 red bitmap and PNG-encodes it at quality 100, then encrypts it under a
        // fresh 32-byte key and uploads the ciphertext. It stores the result as an incoming
        // message (fromMe false) with the given id, so each call yields a distinct message in
        // ANN's chat.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] plain = png.toByteArray();
        byte[] key = new byte[32];
        byte[] body = MediaCipher.encrypt(key, plain);
        VideoMessage2 message = new VideoMessage2(new MessageKey(JidResolver.getInstance().resolve(ANN), false, id), System.currentTimeMillis());
        message.mediaData = new MediaData();
        message.mediaData.mediaKey = key;
        // The upload completes before the message is stored, and the returned object's "url" field
        // becomes the address the download fetches.
        message.mediaUrl = new UploadManager(Clock.getInstance(), ConnectionManager.getInstance()).upload(server.host(), "image", body, new RateLimiter(0), percent -> { }).getString("url");
        // Two hashes are recorded: the first over the encrypted body as uploaded, the second over
        // the PNG bytes before encryption.
        message.fileEncSha256 = MediaCipher.sha256(body);
        message.fileSha256 = MediaCipher.sha256(plain);
        MessageStore.getInstance().addMessage(message);
        return message;
    }

    /**
     * Checks the condition up to 500 times, sleeping 20 ms and idling the main looper between
     * checks, so it waits about 10 seconds at most; work posted back to the main thread only runs
     * when the looper is idled. The last call sits outside the loop, so a condition still false
     * fails with "timed out".
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
