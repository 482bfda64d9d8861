package com.NorviLin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.NorviLin.AppConfig2;
import com.NorviLin.Conversation;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.MediaMessageFactory;
import com.NorviLin.MessageAcker;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.app.Defaults;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.*;
import com.NorviLin.gallerypicker.MediaPreviewActivity;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.media.MediaHost;
import com.lanvedor.media.upload.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConversationMediaSendTest {
    private static final String GROUP = "15550100001-1500000000@" + JidUtils.GROUP_SERVER;
    private static final String MEMBER = "15550100002@" + JidUtils.USER_SERVER;

    /** Attach opens the camera, its picture goes through the preview, and Send there uploads it and sends it to the group. */
    @Test
    public void pictureFromAttachIsPreviewedUploadedAndSent() throws Exception {
        SingletonReset.reset(MessagingClient.class, ConnectionSession.class, MessageChannel.class, MessageAcker.class, AppConfig2.class, AbTestConfig.class,
                MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class, JidStore.class,
                ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class, SidecarStore.class,
                SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class, MissedCallLogStore.class,
                ContactStore.class, ChatRepository.class, ReceiptStore.class, StoreManager.class, MediaMessageFactory.class, UploadManager.class, MediaHost.class,
                ContactBlocker.class, GroupParticipantsStore.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        try (ChatServer chatServer = new ChatServer(0); MediaServer mediaServer = new MediaServer()) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + chatServer.getPort());
            Defaults.instance.setDebugMediaHost(mediaServer.host());
            assertTrue(MessagingClient.getInstance().login());
            GroupParticipantsStore.getInstance().addParticipants(JidResolver.getInstance().resolve(GROUP), Collections.singletonList(JidResolver.getInstance().resolve(MEMBER)));
            Socket peer = new Socket("127.0.0.1", chatServer.getPort());
            peer.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] auth = new ProtocolNode("auth", new Attribute[]{new Attribute("jid", MEMBER)}).toBytes();
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            out.writeInt(auth.length);
            out.write(auth);
            out.flush();
            assertEquals("success", read(in).tag);

            Conversation c = Robolectric.buildActivity(Conversation.class, Conversation.createIntent(RuntimeEnvironment.getApplication(), GROUP)).setup().get();
            c.findViewById(R.id.attach).performClick();
            Intent cameraIntent = shadowOf(c).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            long now = SystemClock.uptimeMillis();
            camera.cameraUi.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("picture saved", camera.isFinishing());
            shadowOf(c).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            Intent previewIntent = shadowOf(c).getNextStartedActivity();
            assertEquals(MediaPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
            MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
            ((ViewGroup) preview.getContentView()).getChildAt(2).performClick();
            shadowOf(c).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            BlockingQueue<ProtocolNode> received = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        received.add(read(in));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            ProtocolNode stanza = null;
            for (int i = 0; i < 1000 && stanza == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                ProtocolNode node = received.poll(20, TimeUnit.MILLISECONDS);
                stanza = node != null && "message".equals(node.tag) ? node : null;
            }
            assertNotNull("the member gets the message", stanza);
            peer.close();
            assertEquals("media", stanza.getAttribute("type"));
            MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new MessageKey(JidResolver.getInstance().resolve(GROUP), true, stanza.getAttribute("id")));
            assertTrue(sent.mediaUrl, sent.mediaUrl.startsWith("http://" + mediaServer.host() + "/d/"));
            assertTrue(mediaServer.get(sent.mediaUrl).length > 16);
        } finally {
            MessagingClient.getInstance().disconnect();
        }
    }

    private static ProtocolNode read(DataInputStream in) throws Exception {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return ProtocolNode.fromBytes(frame);
    }
}
