/*
 * Runs the app logged in as 15550100001 against a local ChatServer and MediaServer, with two Peer
 * clients that hold their own Signal keys on that server. Each test drives the UI from
 * HomeActivity's Status tab, which is pager position 1, and checks what reaches the peers' sockets
 * or the app's stores. Work done on network threads shows up only after the main looper runs, so
 * every wait is a loop of short sleeps and looper idles with a bound of roughly 3 to 60 seconds.
 * setUp must reset the singletons before it writes preferences and contacts, and it must log in
 * before creating peers, because both peers connect to the same server port. The peers' pairwise
 * sessions and sender keys live only in their in-memory stores.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.NorviLin.app.Defaults;
import com.NorviLin.camera.CameraActivity;
import com.NorviLin.camera.ConversationMediaSendTest;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.*;
import com.NorviLin.gallerypicker.GalleryPicker;
import com.NorviLin.gallerypicker.MediaPreviewActivity;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.localizedtext.ActionMessage.CallProto;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.statusplayback.MyStatusesActivity;
import com.NorviLin.statusplayback.StatusPlaybackActivity;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.testserver.MediaServer;
import com.lanvedor.media.MediaHost;
import com.lanvedor.media.upload.UploadManager;
import com.lanvedor.plus.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app is 15550100001; Bob and Carol, address-book contacts who use the app, are two more clients of the stand-in server.
 * The status privacy is "my contacts except" Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusPostTest {
    /**
     * Contacts are addressed by number at USER_SERVER; these jids must match the ones that
     * addContact stores and that each Peer logs in with.
     */
    private static final String BOB = "15550100002@" + JidUtils.USER_SERVER;
    private static final String CAROL = "15550100003@" + JidUtils.USER_SERVER;
    /**
     * Created fresh in every setUp and closed in tearDown, so no socket or port outlives its test.
     */
    private ChatServer chatServer;
    private MediaServer mediaServer;
    private Peer bob;
    private Peer carol;

    @Before
    public void setUp() throws Exception {
        // Adds the singletons these tests touch beyond the shared list, so that none of them keeps
        // data or an Application from an earlier test.
        SingletonReset.resetConnectedApp(StoreManager.class, MediaMessageFactory.class, UploadManager.class, MediaHost.class,
                StatusPrivacyStore.class, ContactSettings.class, StatusTabStats.class, StatusMuteStore.class);
        // The country code "1" and the number "5550100001" together spell 15550100001, the account
        // that the peers address and encrypt to.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        // Distinct contact ids 1 and 2; both contacts are marked registered.
        addContact(BOB, "Bob", 1L);
        addContact(CAROL, "Carol", 2L);
        // Stored before login, so the privacy list is already in place when the first status is
        // sent.
        StatusPrivacyStore.getInstance().update_status_privacy(1, Collections.singletonList(CAROL));
        // The actual port is read back with getPort, both for the app's chat host and for each
        // Peer's socket.
        chatServer = new ChatServer(0);
        mediaServer = new MediaServer();
        // Points the app's chat host at the local server's port on the loopback address.
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + chatServer.getPort());
        // Media uploads and downloads go to the local MediaServer's host.
        Defaults.instance.setDebugMediaHost(mediaServer.host());
        // Login must succeed before the peers connect, because a peer's chat() later fetches the
        // app's key bundle from the same server.
        assertTrue(MessagingClient.getInstance().login());
        // Each Peer logs in and uploads its own key bundle, which the app needs before it can
        // encrypt to that peer.
        bob = new Peer(BOB);
        carol = new Peer(CAROL);
    }

    /**
     * The app is disconnected before the peers' sockets and the servers are closed.
     */
    @After
    public void tearDown() throws Exception {
        MessagingClient.getInstance().disconnect();
        bob.socket.close();
        carol.socket.close();
        chatServer.close();
        mediaServer.close();
    }

    /**
     * The Status tab's button: camera, gallery strip, a picture, the preview's Send; Bob gets the picture status, Carol does not, My status
     * lists it; deleted there, Bob gets its revoke.
     */
    @Test
    public void pictureStatusFromTheStatusTabReachesTheContactsItsPrivacyNamesAndSoDoesItsDelete() throws Exception {
        // Registers one back-facing camera at index 0 and grants CAMERA, so CameraActivity can
        // open without a permission prompt.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // Registers a media store provider under MediaStore.AUTHORITY, so the gallery's queries
        // read the row inserted below.
        Robolectric.buildContentProvider(ConversationMediaSendTest.MediaStoreRows.class).create(MediaStore.AUTHORITY);
        // A blank 40x30 PNG in the cache directory is the only picture the gallery will list.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, picture.getPath());
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/png");
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // Inserted into the external files URI as an image with a path and MIME type, so it
        // appears as the grid's first item.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // On the status tab the floating button is hidden, and the tab's own camera button starts
        // the flow instead.
        assertEquals(View.GONE, home.findViewById(R.id.fab).getVisibility());
        statusTab(home).getView().findViewById(R.id.status_camera).performClick();
        Intent cameraIntent = shadowOf(home).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.gallery_peek).performClick();
        Intent galleryIntent = shadowOf(camera).getNextStartedActivity();
        GalleryPicker gallery = Robolectric.buildActivity(GalleryPicker.class, galleryIntent).setup().get();
        // The RecyclerView is the first child of gallery_grid. It is measured and laid out by hand
        // at 480x800, because without a layout pass findViewHolderForAdapterPosition returns null.
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gallery_grid)).getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Position 0 is the single picture inserted above.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        gallery.findViewById(R.id.ok).performClick();
        // Results are handed back in the order they were created: first the gallery's result to
        // the camera, then the camera's result to home.
        shadowOf(camera).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(home).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent previewIntent = shadowOf(home).getNextStartedActivity();
        // The preview is addressed only to the status jid, so sending it posts a status and not a
        // chat message.
        assertEquals(Collections.singletonList(JidUtils.STATUS_RAW_JID), previewIntent.getStringArrayListExtra("jids"));
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
        ((ViewGroup) preview.getContentView()).getChildAt(3).performClick();
        // Handing the preview's result to home starts the send.
        shadowOf(home).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        // The test only knows Bob's address; the app starts a session from Bob's uploaded bundle,
        // and the stanza comes from the status jid.
        ProtocolNode status = bob.nextMessage();
        assertEquals(JidUtils.STATUS_RAW_JID, status.getAttribute("from"));
        // The media proto is read from the field named video, the same field that media() fills
        // for pictures as well as videos.
        assertEquals("image/png", bob.decrypt(status).video.mimeType);
        // Checked right after Bob's stanza has arrived; Carol's socket queue must hold no message
        // stanza.
        assertTrue("Carol is excluded", carol.socket.received.stream().noneMatch(node -> "message".equals(node.tag)));
        // Once the server has it (a status still sending cannot be revoked), My status lists it; deleted there, it is revoked for Bob.
        for (int i = 0; i < 3000 && ContactSettings.getInstance().getStatusMessages(JidResolver.ME).get(0).status < 4; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 0 of the status tab is the own-status row that opens MyStatusesActivity; getView
        // with a null convertView builds that row so it can be clicked.
        ListView tab = statusTab(home).getView().findViewById(android.R.id.list);
        tab.getAdapter().getView(0, null, tab).performClick();
        // visible() attaches the window, so the list creates child views that getChildAt(0) can
        // return.
        MyStatusesActivity mine = Robolectric.buildActivity(MyStatusesActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView list = mine.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one own status must be listed, the picture just sent.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StatusPlaybackActivity playback = Robolectric.buildActivity(StatusPlaybackActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // The delete control appears only once the playback page is built; the loop waits up to
        // about 30 s for it.
        for (int i = 0; i < 3000 && playback.findViewById(R.id.delete) == null; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("its page plays", playback.findViewById(R.id.delete) != null);
        // Allows about 3 s for the picture to be decoded and shown in a PhotoView.
        for (int i = 0; i < 300 && !pictureShown(playback.getWindow().getDecorView()); i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("its picture is drawn", pictureShown(playback.getWindow().getDecorView()));
        // Long-clicks the list item and then clicks the menu item whose id is Menu.FIRST; the
        // confirmation dialog's positive button follows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(mine).clickMenuItem(Menu.FIRST);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProtocolNode revoke = bob.nextMessage();
        // Id and edit attribute are compared as one string, so a failure shows both: the revoke
        // must reuse the status's id and carry edit "7".
        assertEquals(status.getAttribute("id") + " 7", revoke.getAttribute("id") + " " + revoke.getAttribute("edit"));
        // Carol must still have received no message stanza after the revoke either.
        assertTrue("Carol is excluded", carol.socket.received.stream().noneMatch(node -> "message".equals(node.tag)));
    }

    /** An own status played from My status is forwarded from its page to Bob's chat, picked in the contact picker. */
    @Test
    public void ownStatusForwardedFromItsPageReachesThePickedChat() throws Exception {
        long now = System.currentTimeMillis();
        // Writes a text status sent by the app straight into the messages table, so the test needs
        // no sending step.
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", JidUtils.STATUS_RAW_JID);
        values.put("key_from_me", 1);
        values.put("key_id", "own1");
        values.put("status", 13);
        values.put("data", "Sunset at the pier");
        values.put("timestamp", now - 1000L);
        values.put("media_wa_type", 0);
        values.put("remote_resource", "");
        long rowId = DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
        // The status_list entry points at that message through message_table_id = rowId, and its
        // key_remote_jid is empty; it has one message and none unseen.
        ContentValues own = new ContentValues();
        own.put("key_remote_jid", "");
        own.put("message_table_id", rowId);
        own.put("timestamp", now - 1000L);
        own.put("unseen_count", 0);
        own.put("total_count", 1);
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", own);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView tab = statusTab(home).getView().findViewById(android.R.id.list);
        // Clicking the own-status row starts MyStatusesActivity, which is then built visible so
        // its list has child views.
        tab.getAdapter().getView(0, null, tab).performClick();
        MyStatusesActivity mine = Robolectric.buildActivity(MyStatusesActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView list = mine.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StatusPlaybackActivity playback = Robolectric.buildActivity(StatusPlaybackActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Waits up to about 30 s for the playback page to show its forward control.
        for (int i = 0; i < 3000 && playback.findViewById(R.id.forward) == null; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        playback.findViewById(R.id.forward).performClick();
        Intent pick = shadowOf(playback).getNextStartedActivity();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, pick).setup().get();
        // Records playback as the picker's caller, as startActivityForResult would have done.
        shadowOf(picker).setCallingActivity(playback.getComponentName());
        ListView contacts = picker.findViewById(android.R.id.list);
        // Only Bob and Carol are listed, and their order is not fixed: if item 0 is "Bob" he is
        // row 0, otherwise row 1.
        int bobRow = "Bob".equals(contacts.getAdapter().getItem(0)) ? 0 : 1;
        contacts.performItemClick(null, bobRow, bobRow);
        // Handing the picker's result to playback sends the forward to Bob.
        shadowOf(playback).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ProtocolNode forwarded = bob.nextMessage();
        // The app has no session with Bob yet, so its first message to him is a prekey message
        // that Bob's store can open.
        byte[] padded = new SessionCipher(bob.store, new SignalProtocolAddress("15550100001", 0)).decrypt(new PreKeySignalMessage(forwarded.getChild("enc").data));
        // Strips the padding; its length is the value of the last byte, so a 13-byte buffer ending
        // in 3 yields its first 10 bytes.
        assertEquals("Sunset at the pier", CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1])).text);
    }

    /**
     * Bob and Carol have chatted with the user. Bob posts three text statuses, a picture and a video, then Carol one: the Status tab lists
     * both, Bob's page plays his five in order and the section ends after the video.
     */
    @Test
    public void statusesOfContactsWhoChattedArriveAndBobsFivePlayInOrder() throws Exception {
        // Every media source reports a 2000 ms duration, which gives the video page a known
        // length.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        // These network-dependent singletons are rebuilt so that they read the connected Wi-Fi
        // state set next.
        SingletonReset.reset(AutoDownloadSettings.class, com.lanvedor.util.NetworkState.class, com.lanvedor.media.download.DownloadManager.class);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Both chats must come first: chat() sets up each peer's session with the app, and post()
        // encrypts through that session, failing while it is unset.
        bob.chat("m1", "hi");
        carol.chat("m2", "hello");
        for (int i = 1; i <= 3; i++) {
            // Produces b1, b2 and b3 with the texts "News 1" to "News 3".
            bob.post("b" + i, new CallProto.SendContext().getBuilder().setText("News " + i));
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bob.post("b4", media("image/png", png.toByteArray()));
        // The video is 2048 zero bytes, encrypted and uploaded like the picture.
        bob.post("b5", media("video/mp4", new byte[2048]));
        carol.post("c1", new CallProto.SendContext().getBuilder().setText("At the market"));
        // Carol's c1 is sent last, so once it is stored under the status jid as not from me, the
        // other statuses have been handled too.
        Message2.MessageKey last = new Message2.MessageKey(JidResolver.getInstance().resolve(JidUtils.STATUS_RAW_JID), false, "c1");
        for (int i = 0; i < 3000 && MessageStore.getInstance().getMessageByKey(last) == null; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView tab = statusTab(home).getView().findViewById(android.R.id.list);
        // Waits up to about 30 s for the tab to list at least four rows.
        for (int i = 0; i < 3000 && tab.getAdapter().getCount() < 4; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Rows 2 and 3 must hold Carol, then Bob.
        assertEquals("Carol Bob", name(tab, 2) + " " + name(tab, 3));
        // Bob's row opens his statuses in playback; visible() lets the screen be drawn below.
        tab.getAdapter().getView(3, null, tab).performClick();
        org.robolectric.android.controller.ActivityController<StatusPlaybackActivity> playback = Robolectric.buildActivity(StatusPlaybackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible();
        java.util.List<String> played = new java.util.ArrayList<>();
        long videoShown = 0;
        // Each round moves the looper clock 500 ms so page timers fire; the loop stops after 300
        // rounds or once playback finishes.
        for (int i = 0; i < 300 && !playback.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
            // A frame: the progress bar polls the page's progress as it draws.
            View screen = playback.get().getWindow().getDecorView();
            // The drawn bitmap is thrown away; drawing it is what makes the progress bar move the
            // pages on.
            screen.draw(new android.graphics.Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            for (android.support.v4.app.Fragment page : playback.get().getSupportFragmentManager().getFragments()) {
                com.NorviLin.statusplayback.content.StatusContent shown = ((com.NorviLin.statusplayback.StatusPlaybackFragment) page).getCurrentPage();
                String id = shown == null ? null : shown.getMessage().key.id;
                // Only Bob's ids are recorded, and only when they differ from the last one
                // recorded; b1, b1, b2 gives [b1, b2]. videoShown keeps the time of the latest
                // change, which ends as the time b5 appeared.
                if (id != null && id.startsWith("b") && (played.isEmpty() || !played.get(played.size() - 1).equals(id))) {
                    played.add(id);
                    videoShown = android.os.SystemClock.uptimeMillis();
                }
            }
        }
        assertEquals(Arrays.asList("b1", "b2", "b3", "b4", "b5"), played);
        // The section must have stayed on the video for at least its 2000 ms duration, measured on
        // the looper's advanced clock, and then finished.
        assertTrue("the video played, then the section ended", android.os.SystemClock.uptimeMillis() - videoShown >= 2000 && playback.get().isFinishing());
    }

    /** The content of a media status: body encrypted under a fresh key and uploaded to the media host. */
    private CallProto.Builder media(String mimeType, byte[] plain) throws Exception {
        // A fresh random 32-byte key is generated for each call.
        byte[] mediaKey = new byte[32];
        new java.util.Random().nextBytes(mediaKey);
        // Every body is posted to the /mms/image path, whatever its MIME type; the server's JSON
        // reply gives the URL to attach.
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL("http://" + mediaServer.host() + "/mms/image").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(com.lanvedor.media.MediaCipher.encrypt(mediaKey, plain));
        String url = new org.json.JSONObject(new String(upload.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getString("url");
        CallProto.Builder content = new CallProto.SendContext().getBuilder();
        // The key, the plain length and the URL are stored in the video field for both pictures
        // and videos.
        return content.setVideo(content.createMediaProto().setMimeType(mimeType).setMediaKey(com.google.c.e.a(mediaKey)).setFileLength(plain.length).setAttachment(url));
    }

    /**
     * Builds the row fresh through getView and returns the text of its status_name view.
     */
    private static String name(ListView tab, int row) {
        return ((android.widget.TextView) tab.getAdapter().getView(row, null, tab).findViewById(R.id.status_name)).getText().toString();
    }

    /**
     * Finds the fragment at pager position 1 by FragmentPagerAdapter's tag; the result is null if
     * that page has not been created.
     */
    private static StatusesFragment statusTab(HomeActivity home) {
        return (StatusesFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    /**
     * Stores a registered contact with the given display name and contact id under the resolved
     * jid.
     */
    private static void addContact(String jid, String name, long contactId) {
        ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve(jid));
        contact.displayName = name;
        contact.contactId = contactId;
        contact.registered = true;
        ContactStore.getInstance().update(contact);
    }

    /** A contact's device: a client of the stand-in server with its own keys there. */
    private final class Peer {
        /**
         * Every stanza the server sends to this device lands in socket.received, which nextMessage
         * and the Carol checks read.
         */
        final PeerSocket socket;
        /**
         * Each peer gets a new identity key pair and registration id, so its sessions never carry
         * over between tests.
         */
        final InMemorySignalProtocolStore store = new InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));
        /**
         * Kept across decrypt calls, so sender keys that are already known stay available.
         */
        private final Map<SenderKeyName, SenderKeyRecord> senderKeys = new HashMap<>();
        /**
         * Stays null until chat() builds a session from the app's bundle; sendTo depends on it.
         */
        private SessionCipher toApp;
        private final String jid;

        /**
         * Logs in as jid, expects "success" first, uploads the peer's key bundle, and then
         * discards every node up to the first iq.
         */
        Peer(String jid) throws Exception {
            this.jid = jid;
            socket = new PeerSocket(chatServer.getPort(), jid);
            assertEquals("success", socket.next(20).tag);
            socket.send(PeerKeys.upload(store));
            for (ProtocolNode node = socket.next(20); !"iq".equals(node.tag); node = socket.next(20)) {
                // the login's notices
            }
        }

        /** A chat message to the app, in a session begun from the app's key bundle on the server; stored once it returns. */
        void chat(String id, String text) throws Exception {
            // Asks the server for the app's key bundle and retries while the answer is not an iq
            // with a list, or its user carries an error. The sleep grows by 20 ms per attempt, so
            // 100 attempts wait up to 99 s in total.
            ProtocolNode user = null;
            for (int attempt = 0; attempt < 100 && (user == null || user.getChild("error") != null); attempt++) {
                // Until the app's keys have reached the server, it answers with an error.
                Thread.sleep(attempt * 20L);
                shadowOf(Looper.getMainLooper()).idle();
                socket.send(new ProtocolNode("iq", new Attribute[]{new Attribute("id", "b" + id), new Attribute("type", "get"), new Attribute("xmlns", "encrypt")},
                        new ProtocolNode[]{new ProtocolNode("key", null, new ProtocolNode[]{new ProtocolNode("user", new Attribute[]{new Attribute("jid", "15550100001@" + JidUtils.USER_SERVER)})})}));
                ProtocolNode answer = socket.next(20);
                user = "iq".equals(answer.tag) && answer.getChild("list") != null ? answer.getChild("list").getChild("user") : null;
            }
            SignalProtocolAddress app = new SignalProtocolAddress("15550100001", 0);
            // Processing the bundle starts a session with the app's device 0 at 15550100001.
            new org.whispersystems.libsignal.SessionBuilder(store, app).process(PeerKeys.bundle(user));
            toApp = new SessionCipher(store, app);
            sendTo("15550100001@" + JidUtils.USER_SERVER, id, new CallProto.SendContext().getBuilder().setText(text));
            // Waits up to about 30 s until the app has stored the message under this peer's jid as
            // not from me.
            for (int i = 0; i < 3000 && MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(JidResolver.getInstance().resolve(jid), false, id)) == null; i++) {
                Thread.sleep(10L);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /** A status of the device's user, encrypted for the app in the chat's session. */
        void post(String id, CallProto.Builder content) throws Exception {
            sendTo(JidUtils.STATUS_RAW_JID, id, content);
        }

        private void sendTo(String to, String id, CallProto.Builder content) throws Exception {
            // Pads with three bytes of value 3, so a 10-byte proto becomes 13 bytes, and the
            // receiver drops as many bytes as the last byte says.
            byte[] plain = content.d().toByteArray();
            byte[] padded = Arrays.copyOf(plain, plain.length + 3);
            Arrays.fill(padded, plain.length, padded.length, (byte) 3);
            org.whispersystems.libsignal.protocol.CiphertextMessage sealed = toApp.encrypt(padded);
            // Type 3 is libsignal's prekey message type, sent as "pkmsg"; later messages in the
            // session go as "msg".
            ProtocolNode enc = new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", sealed.getType() == 3 ? "pkmsg" : "msg")}, sealed.serialize());
            // A status wraps enc in participants/to addressed to the app; a chat message carries
            // enc as its only child.
            socket.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", id), new Attribute("to", to), new Attribute("type", "text")}, to.startsWith("status@")
                    ? new ProtocolNode[]{new ProtocolNode("participants", null, new ProtocolNode[]{new ProtocolNode("to", new Attribute[]{new Attribute("jid", "15550100001@" + JidUtils.USER_SERVER)}, new ProtocolNode[]{enc})})}
                    : new ProtocolNode[]{enc}));
        }

        /** The next message stanza the device gets, while the app's main looper runs. */
        ProtocolNode nextMessage() throws Exception {
            // Polls up to 3000 times at 20 ms while idling the main looper, about 60 s in all;
            // non-message nodes taken off the queue are dropped.
            for (int i = 0; i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                ProtocolNode node = socket.received.poll(20, TimeUnit.MILLISECONDS);
                if (node != null && "message".equals(node.tag)) {
                    return node;
                }
            }
            throw new AssertionError(jid + " got no message");
        }

        /** The status's content: the sender key from the device's own enc, then the group message. */
        CallProto decrypt(ProtocolNode stanza) throws Exception {
            SignalProtocolAddress app = new SignalProtocolAddress("15550100001", 0);
            // The first enc is the pairwise prekey message that carries the sender key
            // distribution; the second is the group message encrypted under that key.
            java.util.List<ProtocolNode> encs = stanza.getChildren("enc");
            byte[] keyMessage = new SessionCipher(store, app).decrypt(new PreKeySignalMessage(encs.get(0).data));
            // Strips the padding using the last byte, as sendTo adds it, before parsing.
            CallProto.SenderKeyDistribution distribution = CallProto.parseFrom(Arrays.copyOf(keyMessage, keyMessage.length - keyMessage[keyMessage.length - 1])).getSenderKeyDistribution();
            SenderKeyName name = new SenderKeyName(distribution.groupId, app);
            // Backs the group cipher with the peer's senderKeys map; loading an unknown name
            // yields a new empty record.
            SenderKeyStore keys = new SenderKeyStore() {
                @Override
                public void storeSenderKey(SenderKeyName key, SenderKeyRecord record) {
                    senderKeys.put(key, record);
                }

                @Override
                public SenderKeyRecord loadSenderKey(SenderKeyName key) {
                    return senderKeys.computeIfAbsent(key, k -> new SenderKeyRecord());
                }
            };
            // The distribution must be processed before GroupCipher can decrypt the second enc.
            new GroupSessionBuilder(keys).process(name, new SenderKeyDistributionMessage(distribution.distributionMessage.c()));
            byte[] padded = new GroupCipher(keys, name).decrypt(encs.get(1).data);
            return CallProto.parseFrom(Arrays.copyOf(padded, padded.length - padded[padded.length - 1]));
        }
    }

    /** Whether view, or a view inside it, is a PhotoView showing a picture. */
    private static boolean pictureShown(View view) {
        // A PhotoView's result comes only from mapToPhoto on a two-element point, and its children
        // are not searched.
        if (view instanceof com.NorviLin.PhotoView) {
            return ((com.NorviLin.PhotoView) view).mapToPhoto(new float[2]);
        }
        // Searches a group's children depth-first and stops at the first one that reports a
        // picture.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (pictureShown(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
