/*
 * Sends media from a chat through the camera, gallery and preview against a local ChatServer and
 * MediaServer, with a second PeerSocket logged in as the group's member. login resets the app,
 * sets up the camera, the group and its member, and opens that socket; uploadMemberKeys registers
 * the member's Signal keys so the app can encrypt to it. Activities do not start by themselves
 * under the shadows, so each test builds the next one from the intent the last one started and
 * hands results back with receiveResult. To check what arrives, the member decrypts each stanza
 * and re-encrypts it back to the app, which stores and downloads it as a received message.
 * MediaStoreRows serves the gallery's rows, and ClipExtractor gives the extracted clip's samples
 * their times.
 */
package com.NorviLin.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaFormat;
import android.media.MediaExtractor;
import android.media.MediaCodecInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.NorviLin.Conversation;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.MediaMessageFactory;
import com.NorviLin.HomePath;
import com.NorviLin.PeerKeys;
import com.NorviLin.PeerSocket;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.VideoTimelineView;
import com.NorviLin.app.Defaults;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.*;
import com.NorviLin.doodle.DoodleView;
import com.NorviLin.gallerypicker.GalleryPicker;
import com.NorviLin.gallerypicker.MediaPreviewActivity;
import com.NorviLin.gallerypicker.MediaPreviewState;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.MediaHost;
import com.lanvedor.media.upload.UploadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConversationMediaSendTest {
    /**
     * A group jid: the owner's number, a dash and a number, at the group server.
     */
    private static final String GROUP = "15550100001-1500000000@" + JidUtils.GROUP_SERVER;
    /**
     * The member's jid; the same number signs its socket in.
     */
    private static final String MEMBER = "15550100002@" + JidUtils.USER_SERVER;
    /**
     * A fresh in-memory Signal store per test instance, holding the member's identity key pair and
     * registration id; uploadMemberKeys publishes it and the tests decrypt with it.
     */
    private final InMemorySignalProtocolStore memberStore = new InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));
    /**
     * Opened in login and closed after each test; every test calls login first, so it is set
     * before closeMember runs.
     */
    private PeerSocket member;
    /**
     * Set only by previewTrimmedTo5s; tests that use pickFromGallery directly declare a local of
     * the same name that shadows it.
     */
    private Intent previewIntent;

    /** Attach opens the camera, its picture goes through the preview, and Send there uploads it and sends it to the group. */
    @Test
    public void pictureFromAttachIsPreviewedUploadedAndSent() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            Conversation c = HomePath.openChat(GROUP);
            c.findViewById(R.id.attach).performClick();
            // The attach click starts the camera; the shadow returns the intent it started.
            Intent cameraIntent = shadowOf(c).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            long now = SystemClock.uptimeMillis();
            camera.cameraUi.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Up to 100 waits of 20 ms for the picture to be saved and the camera to finish.
            for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("picture saved", camera.isFinishing());
            // The camera's result goes back to the chat, which then starts the preview.
            shadowOf(c).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            Intent previewIntent = shadowOf(c).getNextStartedActivity();
            assertEquals(MediaPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
            MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            // The group's send reaches the member's socket as one message stanza of type "media".
            ProtocolNode stanza = messagesTo(1).get(0);
            assertEquals("media", stanza.getAttribute("type"));
            // The stored copy is found by the stanza's id with fromMe true, in the group's chat.
            MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new MessageKey(JidResolver.getInstance().resolve(GROUP), true, stanza.getAttribute("id")));
            // The upload URL points at the media server's /d/ path.
            assertTrue(sent.mediaUrl, sent.mediaUrl.startsWith("http://" + mediaServer.host() + "/d/"));
            // The server holds a body longer than 16 bytes for that URL.
            assertTrue(mediaServer.get(sent.mediaUrl).length > 16);
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /**
     * The camera's gallery strip opens the gallery: two pictures picked there are captioned in the preview, uploaded and sent to the
     * member as pictures. The member's client runs this same code, so the app plays it: the member hands each decrypted message back,
     * and the app stores it as a picture (type 1, without its caption: the proto has no field for one) and downloads it from MediaServer
     * to the bytes that were picked.
     */
    @Test
    public void twoPicturesPickedFromTheGalleryAreCaptionedSentAndReceived() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            // Without the member's keys on the server the app cannot open a session to send to it.
            uploadMemberKeys();
            // The provider serves the media store's authority, so the gallery reads the rows added
            // below.
            Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
            // Dates follow first letters, so c.png (99) is newest and a.png (97) oldest.
            for (String name : new String[]{"a.png", "b.png", "c.png"}) {
                try (FileOutputStream out = new FileOutputStream(addToMediaStore(name, "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE))) {
                    // A 40 x 30 blank bitmap, saved as PNG into each file after its row is added.
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            Conversation c = HomePath.openChat(MEMBER);
            // The assertion on captions below shows the gallery lists newest first: position 0 is
            // c.png and position 2 is a.png.
            Intent previewIntent = pickFromGallery(c, 0, 2);
            MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
            EditText caption = (EditText) preview.findViewById(R.id.caption);
            // The caption goes to the picture the preview shows, the first one picked.
            caption.setText("newest");
            // The preview's second child is the strip of picked items; measuring and laying it out
            // at 480 x 100 creates its view holders.
            RecyclerView strip = (RecyclerView) ((ViewGroup) preview.getContentView()).getChildAt(1);
            strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 480, 100);
            // Switches the preview to the second picked picture before typing its caption.
            strip.findViewHolderForAdapterPosition(1).itemView.performClick();
            caption.setText("oldest");
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

            Set<String> captions = new HashSet<>();
            // The member's session with the app's number, device 0, as a Signal address.
            SessionCipher session = new SessionCipher(memberStore, new SignalProtocolAddress("15550100001", 0));
            for (ProtocolNode stanza : messagesTo(2)) {
                MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new MessageKey(JidResolver.getInstance().resolve(MEMBER), true, stanza.getAttribute("id")));
                // Records file name and caption, so the order the two stanzas arrive in does not
                // matter.
                captions.add(new File(sent.mediaData.file.getPath()).getName() + ":" + sent.caption);
                // The member decrypts the prekey message and encrypts the same plaintext back on
                // that session, so the app receives its own message as one from the member.
                byte[] back = session.encrypt(session.decrypt(new PreKeySignalMessage(stanza.getChild("enc").data))).serialize();
                // The id "r" plus the original id keeps each received message apart from the sent
                // one.
                member.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "r" + stanza.getAttribute("id")), new Attribute("to", "15550100001@" + JidUtils.USER_SERVER),
                        new Attribute("type", "media")}, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, back)}));
                MessageKey key = new MessageKey(JidResolver.getInstance().resolve(MEMBER), false, "r" + stanza.getAttribute("id"));
                // Waits up to 1500 x 20 ms (30 s) until the received message is stored as media
                // and its download has finished.
                for (int i = 0; i < 1500 && !(MessageStore.getInstance().getMessageByKey(key) instanceof MediaMessage
                        && ((MediaMessage) MessageStore.getInstance().getMessageByKey(key)).mediaData.transferred); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                MediaMessage received = (MediaMessage) MessageStore.getInstance().getMessageByKey(key);
                // The received picture keeps its mime type and is stored as media type 1,
                // downloaded.
                assertEquals("image/png 1 true", received.mimeType + " " + received.mediaType + " " + received.mediaData.transferred);
                // The downloaded file matches the sent file byte for byte.
                assertArrayEquals(Files.readAllBytes(sent.mediaData.file.toPath()), Files.readAllBytes(received.mediaData.file.toPath()));
            }
            assertEquals(new HashSet<>(Arrays.asList("c.png:newest", "a.png:oldest")), captions);
            // Both pictures show in the chat's rows, sent ones with their captions, received ones downloaded.
            ListView rows = (ListView) c.findViewById(android.R.id.list);
            List<String> shown = new ArrayList<>();
            // Each row gives fromMe, the caption if its text view shows, whether the image has a
            // drawable, and whether the fourth child is gone.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getAdapter().getView(i, null, rows);
                TextView text = (TextView) row.getChildAt(2);
                shown.add(((MediaMessage) rows.getAdapter().getItem(i)).key.fromMe + ":" + (text.getVisibility() == View.VISIBLE ? text.getText() : "")
                        + ":" + (((ImageView) row.getChildAt(1)).getDrawable() != null) + ":" + (row.getChildAt(3).getVisibility() == View.GONE));
            }
            // Sorting removes the rows' order from the check.
            Collections.sort(shown);
            // The two received rows show no caption; the two sent rows show theirs; all four have
            // a picture and a gone fourth child.
            assertEquals(Arrays.asList("false::true:true", "false::true:true", "true:newest:true:true", "true:oldest:true:true"), shown);
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /**
     * A 20 s video picked from the gallery is trimmed to its first 5 s on the preview's timeline: the type-3 transcode cuts it (the
     * device's extractor has the clip's track, ten samples a second), and the member's client (the app, as in the test above)
     * downloads the 5 s: the samples up to 5 s.
     */
    @Test
    @Config(shadows = ClipExtractor.class)
    public void videoTrimmedTo5sReachesTheMember5sLong() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            uploadMemberKeys();
            // 200 samples of 100 bytes: 20 s at ten samples a second.
            byte[] samples = new byte[200 * 100];
            for (int i = 0; i < samples.length; i++) {
                // Every byte of sample k is k, so the bytes show which samples arrived.
                samples[i] = (byte) (i / 100);
            }
            Conversation c = HomePath.openChat(MEMBER);
            MediaPreviewActivity preview = previewTrimmedTo5s(c, samples);
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

            // The trimmed video reaches the member as one message stanza.
            ProtocolNode stanza = messagesTo(1).get(0);
            SessionCipher session = new SessionCipher(memberStore, new SignalProtocolAddress("15550100001", 0));
            byte[] back = session.encrypt(session.decrypt(new PreKeySignalMessage(stanza.getChild("enc").data))).serialize();
            member.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "r1"), new Attribute("to", "15550100001@" + JidUtils.USER_SERVER),
                    new Attribute("type", "media")}, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, back)}));
            MessageKey key = new MessageKey(JidResolver.getInstance().resolve(MEMBER), false, "r1");
            // A received video is stored without downloading, so this waits only until the message
            // is stored as media.
            for (int i = 0; i < 1500 && !(MessageStore.getInstance().getMessageByKey(key) instanceof MediaMessage); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the chat opened again shows it; a video downloads on a tap on its row
            ListView list = (ListView) HomePath.openChat(MEMBER)
                    .findViewById(android.R.id.list);
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (key.equals(((MediaMessage) list.getAdapter().getItem(p)).key)) {
                    // Clicking the received video's row starts its download.
                    list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
                }
            }
            // Waits up to 500 x 20 ms (10 s) for the download to finish.
            for (int i = 0; i < 500 && !((MediaMessage) MessageStore.getInstance().getMessageByKey(key)).mediaData.transferred; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            MediaMessage received = (MediaMessage) MessageStore.getInstance().getMessageByKey(key);
            // Media type 3 with a duration of 5 s, downloaded.
            assertEquals("3 5 true", received.mediaType + " " + received.duration + " " + received.mediaData.transferred);
            // Samples 0 to 50 have times 0 to 5.0 s, so 51 samples of 100 bytes, 5100 bytes, are
            // the first 5 s including the sample at exactly 5 s.
            assertArrayEquals(Arrays.copyOf(samples, 51 * 100), Files.readAllBytes(received.mediaData.file.toPath()));
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /** A 20 s video picked from the gallery, trimmed to 5 s and sent as a GIF, goes through the GIF (type-13) file transcode: 5 s go up. */
    @Test
    @Config(shadows = ClipExtractor.class)
    public void videoPickedFromTheGalleryIsTrimmedAndSentAsGif() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            Conversation c = HomePath.openChat(GROUP);
            byte[] samples = new byte[200 * 100];
            // Seed 3 gives the same random samples each run, so sample bytes cannot line up by
            // chance.
            new Random(3).nextBytes(samples);
            MediaPreviewActivity preview = previewTrimmedTo5s(c, samples);
            // The toggle sends the trimmed clip as a GIF instead of a video.
            preview.findViewById(R.id.video_gif_toggle).performClick();
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

            ProtocolNode stanza = messagesTo(1).get(0);
            MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new MessageKey(JidResolver.getInstance().resolve(GROUP), true, stanza.getAttribute("id")));
            // A GIF is stored as media type 13, with the 5 s trim kept as duration and trimTo in
            // ms.
            assertEquals(13, sent.mediaType);
            assertEquals(5, sent.duration);
            assertEquals(5000, sent.mediaData.trimTo);
            // The transcoded file's name starts with the type, "13-", and is an mp4.
            assertTrue(sent.mediaData.file.getPath(), sent.mediaData.file.getName().startsWith("13-") && sent.mediaData.file.getName().endsWith(".mp4"));
            // The uploaded body, decrypted with the message's media key, is the same first 5100
            // bytes as in the video test.
            assertArrayEquals(Arrays.copyOf(samples, 51 * 100), MediaCipher.decrypt(sent.mediaData.mediaKey, mediaServer.get(sent.mediaUrl)));
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /**
     * A 20 s video (its track: samples, 100 bytes each at ten a second, with the device's H.264 encoder present) picked from the
     * gallery and trimmed to its first 5 s on the preview's timeline; the preview is left open (the chat's intent for it in
     * previewIntent).
     */
    private MediaPreviewActivity previewTrimmedTo5s(Conversation c, byte[] samples) throws Exception {
        // The media store provider is built again here, since this helper runs without the picture
        // tests' setup.
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
        File video = addToMediaStore("v.mp4", "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        Files.write(video.toPath(), samples);
        // Metadata the preview reads: 20000 ms long, 320 x 240, no rotation, mp4.
        String[][] metadata = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "20000"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0"},
                {"" + MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4"}};
        for (String[] entry : metadata) {
            // Metadata is keyed by the file's path, the same path the row in the media store
            // gives.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(entry[0]), entry[1]);
        }
        // The track: H.264 at 320 x 240, ten frames a second, samples of at most 100 bytes,
        // 20000000 us (20 s) long.
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 320, 240);
        track.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        track.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        track.setLong(MediaFormat.KEY_DURATION, 20000000L);
        // The extractor serves the sample bytes for this path; ClipExtractor adds their times when
        // a test uses it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), track, samples);
        // An H.264 encoder with the flexible YUV420 color format is registered so the transcode
        // finds an encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        previewIntent = pickFromGallery(c, 0);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
        VideoTimelineView timeline = (VideoTimelineView) preview.findViewById(R.id.timeline_view);
        // The trim handle's width: 12 dp in pixels.
        float handle = 12 * timeline.getResources().getDisplayMetrics().density;
        // A 600 px track between the two handles, so 20 s spans 600 px, 30 px a second.
        timeline.layout(0, 0, (int) (2 * handle) + 600, 40);
        // Touches the middle of the right handle, just past the track's end.
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle + 600 + handle / 2, 20, 0));
        // Dragging the right handle to 150 px into the track, a quarter of 600 px, ends the trim
        // at 5 s of the 20.
        timeline.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, handle + 150, 20, 0));
        // The trim takes effect on release at the same point.
        timeline.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, handle + 150, 20, 0));
        return preview;
    }

    /** The device's extractor as it reads the clip: ShadowMediaExtractor's samples, each with its time at the track's frame rate. */
    @Implements(MediaExtractor.class)
    public static class ClipExtractor extends ShadowMediaExtractor {
        /**
         * Index of the current sample, counted from 0 by advance.
         */
        private int sample;

        @Implementation
        @Override
        protected boolean advance() {
            // Counted before the shadow advances, so it stays in step with the sample the shadow
            // serves next.
            sample++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // Sample time in microseconds from the index and the track's frame rate: sample 50 at
            // 10 fps is 50 x 1000000 / 10 = 5000000 us, 5 s.
            return sample * 1000000L / getTrackFormat(0).getInteger(MediaFormat.KEY_FRAME_RATE);
        }

        @Implementation
        protected int getSampleFlags() {
            // Every sample reports the sync flag.
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }
    }

    /** A picture picked from the gallery gets a filter and a doodle (shapes, pen, undo, text) in the preview; it is sent with its doodle. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromTheGalleryIsFilteredAndDoodledInThePreview() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
            // A 400 x 300 bitmap never painted, so every pixel is fully transparent.
            try (FileOutputStream out = new FileOutputStream(addToMediaStore("p.png", "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE))) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Conversation c = HomePath.openChat(GROUP);
            Intent previewIntent = pickFromGallery(c, 0);
            MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
            // The whole window is laid out below, not just the content view, so the shape picker
            // gets a size too.
            View root = preview.getWindow().getDecorView();
            ((ViewGroup) preview.findViewById(R.id.filter_selector)).getChildAt(1).performClick();
            DoodleView doodle = (DoodleView) preview.findViewById(R.id.doodle_view);
            preview.findViewById(R.id.shape).performClick();
            assertEquals(View.VISIBLE, preview.findViewById(R.id.shape_picker).getVisibility());
            // The picker's grid has no view holders until the window is measured and laid out.
            layout(root);
            // The shape grid is the second child of the picker's first child.
            RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.shape_picker)).getChildAt(0)).getChildAt(1);
            // Picking a shape adds it to the doodle and closes the picker.
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(View.GONE, preview.findViewById(R.id.shape_picker).getVisibility());
            assertEquals(1, doodle.shapes.size());
            preview.findViewById(R.id.pen).performClick();
            assertTrue(doodle.penMode);
            // Undo removes the one shape, leaving none.
            preview.findViewById(R.id.undo).performClick();
            assertEquals(0, doodle.shapes.size());
            // The shape is added again so the sent doodle holds one; the picker is laid out anew
            // since it was closed.
            preview.findViewById(R.id.shape).performClick();
            layout(root);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The text tool opens a dialog; its entry is the first child of the first child of the
            // dialog's content.
            preview.findViewById(R.id.text).performClick();
            Dialog text = ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText("Hi");
            // Dismissing the dialog adds the text; idling runs the posted work that puts it on the
            // doodle.
            text.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            Intent result = shadowOf(preview).getResultIntent();
            MediaPreviewState edits = new MediaPreviewState();
            // MediaPreviewState reads the edits back out of the result intent.
            edits.readFromIntent(result);
            // The filter index is stored keyed by the picked picture's URI, the first in "uris".
            assertEquals(Integer.valueOf(1), edits.filters.get(result.getParcelableArrayListExtra("uris").get(0)));
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, result);

            ProtocolNode stanza = messagesTo(1).get(0);
            MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new MessageKey(JidResolver.getInstance().resolve(GROUP), true, stanza.getAttribute("id")));
            // The doodle is saved as JSON under the files dir's "doodles" folder, named by the
            // message's doodleId.
            String json = new String(Files.readAllBytes(new File(new File(c.getFilesDir(), "doodles"), sent.mediaData.doodleId).toPath()));
            // The JSON holds the shape as an "ellipse" and the text "Hi".
            assertTrue(json, json.contains("\"ellipse\"") && json.contains("\"Hi\""));
            // The picture goes with the doodle drawn over it (the picked one is all transparent).
            Bitmap uploaded = BitmapFactory.decodeFile(sent.mediaData.file.getPath());
            int[] pixels = new int[400 * 300];
            uploaded.getPixels(pixels, 0, 400, 0, 0, 400, 300);
            // Any non-zero pixel means the doodle was drawn into the uploaded picture, since the
            // source had none.
            assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /**
     * A red picture picked from the gallery gets the black-and-white filter from the preview's strip (picked by its name): the
     * member's client (the app, as in the test above) downloads it grey.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithTheBlackAndWhiteFilterReachesTheMemberGrey() throws Exception {
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            login(chatServer, mediaServer);
            uploadMemberKeys();
            Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
            try (FileOutputStream out = new FileOutputStream(addToMediaStore("r.png", "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE))) {
                Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // An opaque red with red well above green and blue, so a grey result is easy to
                // tell apart.
                red.eraseColor(0xffc81e1e);
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Conversation c = HomePath.openChat(MEMBER);
            Intent previewIntent = pickFromGallery(c, 0);
            MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
            ViewGroup strip = (ViewGroup) preview.findViewById(R.id.filter_selector);
            // The filter is found by its label, so the strip's order does not matter.
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (preview.getString(R.string.filter_name_bw).equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                    strip.getChildAt(i).performClick();
                }
            }
            ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

            ProtocolNode stanza = messagesTo(1).get(0);
            SessionCipher session = new SessionCipher(memberStore, new SignalProtocolAddress("15550100001", 0));
            byte[] back = session.encrypt(session.decrypt(new PreKeySignalMessage(stanza.getChild("enc").data))).serialize();
            member.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "r1"), new Attribute("to", "15550100001@" + JidUtils.USER_SERVER),
                    new Attribute("type", "media")}, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, back)}));
            MessageKey key = new MessageKey(JidResolver.getInstance().resolve(MEMBER), false, "r1");
            for (int i = 0; i < 1500 && !(MessageStore.getInstance().getMessageByKey(key) instanceof MediaMessage
                    && ((MediaMessage) MessageStore.getInstance().getMessageByKey(key)).mediaData.transferred); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            MediaMessage received = (MediaMessage) MessageStore.getInstance().getMessageByKey(key);
            assertTrue(received.mediaData.transferred);
            // The pixel at the picture's centre, (20, 15) of 40 x 30.
            int pixel = BitmapFactory.decodeFile(received.mediaData.file.getPath()).getPixel(20, 15);
            // Grey means equal red, green and blue; above 0x30 rules out a picture turned black.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel) && Color.red(pixel) > 0x30);
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    /** The chat, opened as the user does: the group from Home's chat list, the member by its number in the new chat's dialer. */
    private static void layout(View root) {
        // An exact 480 x 800 measure and layout, so RecyclerViews in the tree create the view
        // holders the tests click.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A file in the cache dir with its row in the media store; the rows' dates follow the names' first letters. */
    private static File addToMediaStore(String name, String mime, int mediaType) {
        // The file is only named here; the caller writes its content after the row exists.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        // DATE_TAKEN is the name's first character code, for example 'a' is 97 and 'c' 99, so rows
        // sort by name.
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, (long) name.charAt(0));
        // The insert goes to the resolver, which passes it to MediaStoreRows for the media
        // authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    /** Attach, the camera's gallery strip, the gallery's items at positions and OK: returns the preview that the chat opens. */
    private static Intent pickFromGallery(Conversation c, int... positions) {
        c.findViewById(R.id.attach).performClick();
        Intent cameraIntent = shadowOf(c).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // The camera's gallery strip starts GalleryPicker.
        camera.findViewById(R.id.gallery_peek).performClick();
        Intent galleryIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryPicker.class.getName(), galleryIntent.getComponent().getClassName());
        GalleryPicker gallery = Robolectric.buildActivity(GalleryPicker.class, galleryIntent).setup().get();
        // The grid's RecyclerView is the first child of the gallery_grid view.
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gallery_grid)).getChildAt(0);
        for (int position : positions) {
            // The grid is measured and laid out before each click so the holder at that position
            // exists.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // OK returns the picked items to the camera, which finishes and passes them on to the
        // chat.
        gallery.findViewById(R.id.ok).performClick();
        shadowOf(camera).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertTrue(camera.isFinishing());
        shadowOf(c).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The chat starts the preview for the picked items; its intent is returned for the caller
        // to build.
        return shadowOf(c).getNextStartedActivity();
    }

    @After
    public void closeMember() throws Exception {
        // Closes the member socket after every test, whether it passed or not.
        member.close();
    }

    /** The member's keys, registered on the server so that the app can open a session with it. */
    private void uploadMemberKeys() throws Exception {
        // The member's keys come from memberStore, the same store that decrypts later.
        member.send(PeerKeys.upload(memberStore));
    }

    /** Logs in as the group's owner, with the member on a socket of its own. */
    private void login(ChatServer chatServer, MediaServer mediaServer) throws Exception {
        // Beyond the connected app, the media upload, download and host singletons are reset so no
        // host or queue carries over.
        SingletonReset.resetConnectedApp(StoreManager.class, MediaMessageFactory.class, UploadManager.class, MediaHost.class,
                com.NorviLin.AutoDownloadSettings.class, com.lanvedor.util.NetworkState.class, com.lanvedor.media.download.DownloadManager.class);
        // The app's own number, 15550100001: the group owner and the member's peer.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back camera at id 0 lets the attach flow open the camera.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + chatServer.getPort());
        // Media uploads and downloads go to the local MediaServer.
        Defaults.instance.setDebugMediaHost(mediaServer.host());
        assertTrue(MessagingClient.getInstance().login());
        // The member is the group's only participant, so group sends reach its socket.
        GroupParticipantsStore.getInstance().addParticipants(JidResolver.getInstance().resolve(GROUP), Collections.singletonList(JidResolver.getInstance().resolve(MEMBER)));
        ContentValues chat = new ContentValues();
        chat.put("key_remote_jid", GROUP);
        chat.put("subject", "Team");
        // A chat_list row with subject "Team" so the group exists as a chat before it is opened.
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("chat_list", chat);
        // The member logs in only after the app, and its first node must be "success".
        member = new PeerSocket(chatServer.getPort(), MEMBER);
        assertEquals("success", member.next(20).tag);
    }

    /** The first count message stanzas the member gets, while the main looper runs. */
    private List<ProtocolNode> messagesTo(int count) throws Exception {
        List<ProtocolNode> messages = new ArrayList<>();
        // Up to 1000 polls of 20 ms (20 s), idling the main looper between them; nodes that are
        // not messages are dropped.
        for (int i = 0; i < 1000 && messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ProtocolNode node = member.received.poll(20, TimeUnit.MILLISECONDS);
            if (node != null && "message".equals(node.tag)) {
                messages.add(node);
            }
        }
        // Fails with this text if fewer than count messages arrived in time.
        assertEquals("the member gets the messages", count, messages.size());
        return messages;
    }

    /** The device's media store: rows inserted into its files table, queried back with SQL. */
    public static final class MediaStoreRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, gone with the provider.
            db = SQLiteDatabase.create(null);
            // Only the columns the gallery reads, with orientation defaulting to 0 for rows that
            // leave it out.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, datetaken INTEGER, media_type INTEGER, orientation INTEGER DEFAULT 0, bucket_id TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is not read; every query runs on the one files table with the caller's
            // projection, selection and order.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the insert URI, giving each row its own URI.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
