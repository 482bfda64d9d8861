/*
 * Exercises the emoji popup of a chat and the emoji, search, GIF and sticker pickers inside it.
 * The first three tests work offline on a chat opened through HomePath. The GIF and sticker tests
 * call connectAnn, which logs the app in to a loopback ChatServer with a MediaServer and connects
 * Ann as a second client holding her own Signal keys. Those two tests follow a send to its stanza
 * at Ann (messageToAnn), have Ann return the same content as her own message (handBack), then
 * check that the app stores and downloads it. Background work is reached by idling the main looper
 * in bounded sleep loops, and closeServers tears the connection down after each test that
 * connected.
 */
package com.NorviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.CallLogStore;
import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactBlocker;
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
import com.NorviLin.emoji.RecentEmojiStore;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.providerb.ProviderB;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.picker.recent.ItemCache;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.GifMessage;
import com.NorviLin.testserver.GifServer;

import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.picker.pages.StickerPackPage;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.testserver.MediaServer;
import org.junit.After;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The emoji button of a chat's entry and the pickers of its popup. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPickersTest {
    /**
     * Ann's JID: the chat under test is with her, and she is also the peer client in the connected
     * tests.
     */
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;
    /**
     * Ann's Signal identity, registration id and sessions; JUnit builds a new instance per test,
     * so each test gets fresh keys.
     */
    private final InMemorySignalProtocolStore annStore = new InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));
    private ChatServer chatServer;
    private MediaServer mediaServer;
    private PeerSocket ann;

    @Before
    public void setUp() throws Exception {
        // Every store that the chat screen, its message list and the pickers touch is reset,
        // including recent emoji, GIF search and stickers, so recents and packs from one test
        // don't show in the next.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, ChatMuteStore.class,
                ContactBlocker.class, com.NorviLin.core.AbTestConfig.class, RecentEmojiStore.class, GifSearchProvider.class,
                StickerRepository.class);
    }

    /**
     * Opens Ann's chat the way a user would, then idles so its loads have run.
     */
    private static Conversation open() {
        Conversation c = HomePath.openChat(ANN);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as find, but every match is added to the list in tree order.
     */
    private static <T extends View> void findAll(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    /** The popup's row of buttons: search, backspace, then the emoji, GIF and sticker tabs. */
    private static View popupButton(Conversation c, int index) {
        // The last child of the popup layout holds the pickers' content, and that content's first
        // child is the button row.
        ViewGroup layout = (ViewGroup) c.findViewById(R.id.conversation_emoji_popup_layout);
        ViewGroup content = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920, so the pager and
     * RecyclerViews get a size and can create their pages and rows.
     */
    private static void layOut(Conversation c) {
        View root = c.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one search result in the provider's JSON: an id, a 320 by 240 primary mp4, a 160 by
     * 120 preferred GIF and a secondary jpg, each URL under base. For example, "lol2" yields base
     * + "m/lol2.mp4" and base + "g/lol2.gif".
     */
    private static String item(String base, String id) {
        return "{\"id\":\"" + id + "\",\"primary\":{\"url\":\"" + base + "m/" + id + ".mp4\",\"width\":320,\"height\":240},"
                + "\"preferred\":{\"url\":\"" + base + "g/" + id + ".gif\",\"width\":160,\"height\":120},\"secondary\":{\"url\":\"" + base + "s/" + id + ".jpg\"}}";
    }

    /**
     * The emoji grid is the first GridView under the popup's content view.
     */
    private static GridView emojiGrid(Conversation c) {
        View popup = c.findViewById(R.id.conversation_emoji_popup_layout);
        ViewGroup layout = (ViewGroup) popup;
        return find(layout.getChildAt(layout.getChildCount() - 1), GridView.class);
    }

    @Test
    public void emojiFromThePopupGoesIntoTheEntryAndLeadsTheRecents() {
        Conversation c = open();
        EditText entry = (EditText) c.findViewById(R.id.entry);
        entry.setText("hi ");
        // The cursor sits at the end of "hi ", so the emoji is inserted after the space.
        entry.setSelection(3);
        c.findViewById(R.id.emoji_picker_btn).performClick();
        assertTrue(c.emojiPopup.isShowing());

        GridView grid = emojiGrid(c);
        // The second people emoji as code points, matching grid position 1.
        int[] second = com.NorviLin.emoji.EmojiData.peopleEmoji[1];
        grid.performItemClick(null, 1, 1);
        assertEquals("hi " + new String(second, 0, second.length), entry.getText().toString());

        // A fresh ItemCache of up to 24 items built over the stored recents shows the pick was
        // persisted, not only held by the popup.
        ItemCache<int[], EmojiPicker.EmojiWeight> recents = new ItemCache<>(new RecentEmojiStore(AppComponent.instance), 24);
        assertArrayEquals(second, recents.getItems().get(0));

        // Opened again, the popup shows the recent emoji first.
        c.findViewById(R.id.emoji_picker_btn).performClick();
        // The first click closes the popup and the second reopens it, rebuilding the grid with the
        // recents first.
        c.findViewById(R.id.emoji_picker_btn).performClick();
        assertEquals(new String(second, 0, second.length), emojiGrid(c).getAdapter().getItem(0));
    }

    @Test
    public void emojiFoundByThePopupsSearchGoesIntoTheEntry() {
        Conversation c = open();
        EditText entry = (EditText) c.findViewById(R.id.entry);
        c.findViewById(R.id.emoji_picker_btn).performClick();
        // Button 0 is search; it swaps the popup for the search view, so the popup itself is no
        // longer showing.
        popupButton(c, 0).performClick();
        assertFalse(c.emojiPopup.isShowing());

        ((EditText) c.findViewById(R.id.emoji_search_entry)).setText("smiling face");
        // Setting the query has already filled the results, with one TextView per match.
        ViewGroup results = (ViewGroup) c.findViewById(R.id.emoji_search_results);
        assertTrue(results.getChildCount() > 0);
        String first = ((TextView) results.getChildAt(0)).getText().toString();
        results.getChildAt(0).performClick();
        // The entry was empty, so it holds exactly the chosen emoji; choosing also hides the
        // search view.
        assertEquals(first, entry.getText().toString());
        assertEquals(View.GONE, c.findViewById(R.id.emoji_search).getVisibility());
    }

    @Test
    public void backClosesTheEmojiPopupBeforeTheChat() {
        Conversation c = open();
        c.findViewById(R.id.emoji_picker_btn).performClick();
        // The first back only dismisses the popup; the chat finishes on the second.
        c.onBackPressed();
        assertFalse(c.emojiPopup.isShowing());
        assertFalse(c.isFinishing());
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void gifSearchedInThePopupIsSentFromItsPreview() throws Exception {
        try (GifServer server = new GifServer()) {
            // The GifServer answers the trending and search routes with canned results and serves
            // the lol2 clip, the only media file the test fetches.
            server.put("/trending", "{\"results\":[" + item(server.baseUrl(), "cat") + "]}");
            server.put("/search", "{\"results\":[" + item(server.baseUrl(), "lol1") + "," + item(server.baseUrl(), "lol2") + "]}");
            server.put("/m/lol2.mp4", "the lol2 clip");
            connectAnn();
            // ProviderB reads its base URL from the default preferences; this points it at the
            // loopback server before the chat opens.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(ProviderB.BASE_KEY, server.baseUrl()).commit();
            Conversation c = open();
            ((EditText) c.findViewById(R.id.entry)).setText("ha");
            c.findViewById(R.id.emoji_picker_btn).performClick();
            // Button 3 opens the GIF tab, after "ha" was typed into the entry to become the
            // caption.
            popupButton(c, 3).performClick();
            layOut(c);
            // The first category tab after the favorites is trending; the next is the "lol" search (its two results and
            // the loading row).
            c.emojiPopup.gifPicker.selectPage(2);
            RecyclerView grid = null;
            // Polls up to 100 times at 50 ms for the search page's grid to hold its three items,
            // laying out each time so the pager creates the page and the adapter gets its results.
            for (int i = 0; i < 100 && grid == null; i++) {
                Thread.sleep(50);
                layOut(c);
                List<RecyclerView> grids = new ArrayList<>();
                findAll(c.emojiPopup.gifPicker.viewPager, RecyclerView.class, grids);
                for (RecyclerView candidate : grids) {
                    if (candidate.getId() == R.id.gif_grid && candidate.getAdapter().getItemCount() == 3) {
                        grid = candidate;
                    }
                }
            }
            // The holder is created and bound by hand at position 1, the second result lol2, then
            // attached so its click handler is live.
            RecyclerView.ViewHolder holder = grid.getAdapter().onCreateViewHolder(grid, 0);
            grid.getAdapter().onBindViewHolder(holder, 1);
            grid.getAdapter().onViewAttachedToWindow(holder);
            holder.itemView.findViewById(R.id.static_preview).performClick();

            ShadowActivity.IntentForResult preview = shadowOf(c).getNextStartedActivityForResult();
            // The preview is started for result with request code 25; its intent carries the lol2
            // clip URL and the entry text.
            assertEquals(25, preview.requestCode);
            assertEquals(GifVideoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
            assertEquals(server.baseUrl() + "m/lol2.mp4", preview.intent.getStringExtra("primary_url"));
            GifVideoPreviewActivity previewActivity = Robolectric.buildActivity(GifVideoPreviewActivity.class, preview.intent).setup().get();
            assertEquals("ha", ((EditText) previewActivity.findViewById(R.id.caption)).getText().toString());
            previewActivity.findViewById(R.id.send).performClick();
            // The preview's result is handed to the chat by hand with RESULT_OK; the chat then
            // sends the GIF and clears the entry.
            shadowOf(c).receiveResult(preview.intent, android.app.Activity.RESULT_OK, new Intent());
            assertEquals("", ((EditText) c.findViewById(R.id.entry)).getText().toString());

            // Fetched from the provider, uploaded and sent as a GIF; Ann's client hands it back and the app downloads it
            // from its row to the bytes the provider served.
            ProtocolNode stanza = messageToAnn();
            // The id of the stanza sent to Ann gives the key of the app's outgoing copy.
            GifMessage sent = (GifMessage) MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(ANN), true, stanza.getAttribute("id")));
            // One string checks four values: stanza type media, mediaType 13, caption "ha", and
            // the preferred GIF URL as source.
            assertEquals("media 13 ha " + server.baseUrl() + "g/lol2.gif", stanza.getAttribute("type") + " " + sent.mediaType + " " + sent.caption + " " + sent.sourceUrl);
            // picture is false because the GIF is not downloaded until its row is clicked below.
            MediaMessage received = handBack(stanza, false);
            // Waits up to 10 s for the returned message's row to reach the chat's adapter.
            for (int i = 0; i < 500 && c.adapter.indexOf(received.key) < 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Clicking the row starts the download; the next loop waits up to 10 s for it to
            // finish.
            c.listView.performItemClick(null, c.adapter.indexOf(received.key), 0);
            for (int i = 0; i < 500 && !((MediaMessage) MessageStore.getInstance().getMessageByKey(received.key)).mediaData.transferred; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            received = (MediaMessage) MessageStore.getInstance().getMessageByKey(received.key);
            // The downloaded file holds the clip text the GifServer served, so the mp4 is what was
            // uploaded and sent.
            assertEquals("the lol2 clip", new String(java.nio.file.Files.readAllBytes(received.mediaData.file.toPath()), StandardCharsets.UTF_8));
        }
    }

    /**
     * A sticker of an installed pack goes to Ann as a picture, uploaded the way pictures go; Ann's client hands it back and
     * the app downloads it with the sticker's bytes. Both show in the chat's rows.
     */
    @Test
    public void stickerOfAnInstalledPackIsSentAsMediaAndShownInTheRows() throws Exception {
        // A pack is a directory under files/stickers holding PNG stickers and a pack.json with its
        // name and publisher.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/cats");
        pack.mkdirs();
        for (String name : new String[]{"1.png", "2.png"}) {
            try (OutputStream out = new FileOutputStream(new File(pack, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(pack, "pack.json"))) {
            out.write("{\"name\":\"Cats\",\"publisher\":\"Tom\"}".getBytes(StandardCharsets.UTF_8));
        }
        connectAnn();
        Conversation c = open();
        c.findViewById(R.id.emoji_picker_btn).performClick();
        popupButton(c, 4).performClick();
        // Pages load in the background; this polls up to 2 s for the pack's page to exist.
        for (int i = 0; i < 100 && c.emojiPopup.stickerPicker.pages.length < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Recents, starred, then the pack.
        StickerPackPage page = (StickerPackPage) c.emojiPopup.stickerPicker.pages[2];
        assertEquals("Cats", page.pack.name);
        // Position 1 of the pack's adapter is expected to be 2.png, whose bytes the download is
        // compared with below.
        RecyclerView.ViewHolder holder = page.getStickerAdapter().onCreateViewHolder(new android.widget.FrameLayout(c), 0);
        page.getStickerAdapter().onBindViewHolder(holder, 1);
        holder.itemView.performClick();

        ProtocolNode stanza = messageToAnn();
        MediaMessage sent = (MediaMessage) MessageStore.getInstance().getMessageByKey(new Message2.MessageKey(jid(ANN), true, stanza.getAttribute("id")));
        // The sticker goes out as a media stanza with mime type image/png and mediaType 1, the way
        // pictures go.
        assertEquals("media image/png 1", stanza.getAttribute("type") + " " + sent.mimeType + " " + sent.mediaType);
        // picture is true, so handBack waits until the download has finished.
        MediaMessage received = handBack(stanza, true);
        assertEquals("image/png 1", received.mimeType + " " + received.mediaType);
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(pack, "2.png").toPath()), java.nio.file.Files.readAllBytes(received.mediaData.file.toPath()));
        // Both the outgoing and the returned copy must render as picture rows.
        assertEquals("true true", pictureShown(c, sent) + " " + pictureShown(c, received));
    }

    /** Whether the message's row in the chat is a media row showing a picture. */
    private static boolean pictureShown(Conversation c, Message2 message) throws InterruptedException {
        // Waits up to 10 s for the message's row to appear, then builds that row view from the
        // adapter.
        for (int i = 0; i < 500 && c.adapter.indexOf(message.key) < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = c.adapter.getView(c.adapter.indexOf(message.key), null, c.listView);
        // The picture is the row's second child; a drawable there means it was loaded.
        return row instanceof com.NorviLin.conversationrow.ConversationRowImage && ((android.widget.ImageView) ((ViewGroup) row).getChildAt(1)).getDrawable() != null;
    }

    /** The app logged in to a loopback chat server (with a media host), and Ann connected as a second client with her keys there. */
    private void connectAnn() throws Exception {
        // The connection, upload, media-host and crypto singletons are reset so this test's
        // servers and keys are used, not an earlier test's.
        SingletonReset.reset(com.NorviLin.messaging.MessagingClient.class, com.NorviLin.messaging.ConnectionSession.class, com.NorviLin.messaging.MessageChannel.class,
                MessageAcker.class, com.NorviLin.data.StoreManager.class, MediaMessageFactory.class, com.lanvedor.media.upload.UploadManager.class,
                com.lanvedor.media.MediaHost.class, com.NorviLin.crypto.AxolotlStore.class);
        // Written before login: "1" followed by "5550100001" matches 15550100001, the user Ann
        // sends to in handBack.
        com.NorviLin.core.AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        chatServer = new ChatServer(0);
        mediaServer = new MediaServer();
        com.NorviLin.messaging.ChatHostConfig.setDebugChatHost(com.NorviLin.messaging.ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + chatServer.getPort());
        com.NorviLin.app.Defaults.instance.setDebugMediaHost(mediaServer.host());
        // Both servers listen on system-chosen ports; login must succeed before Ann connects.
        assertTrue(com.NorviLin.messaging.MessagingClient.getInstance().login());
        ann = new PeerSocket(chatServer.getPort(), ANN);
        // Ann uploads her keys so the app can start a session with her, and the loop waits up to 5
        // s for an iq node to reach her socket.
        ann.send(PeerKeys.upload(annStore));
        for (int i = 0; i < 500 && ann.received.stream().noneMatch(node -> "iq".equals(node.tag)); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void closeServers() throws Exception {
        // Only connectAnn sets chatServer, so tests that never connected skip this teardown.
        if (chatServer != null) {
            com.NorviLin.messaging.MessagingClient.getInstance().disconnect();
            ann.close();
            chatServer.close();
            mediaServer.close();
        }
    }

    /** The next message Ann gets, while the main looper runs. */
    private ProtocolNode messageToAnn() throws Exception {
        // Polls up to 1000 times at 20 ms, idling the main looper each time so queued sends go
        // out; nodes that are not messages are taken off the queue and dropped.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ProtocolNode node = ann.received.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (node != null && "message".equals(node.tag)) {
                return node;
            }
        }
        throw new AssertionError("no message for Ann");
    }

    /** Ann's client hands the message's content back to the app (it runs the same code); the app's copy, a picture once downloaded. */
    private MediaMessage handBack(ProtocolNode stanza, boolean picture) throws Exception {
        // Ann decrypts with her store, as seen from the app's address at device 0, then encrypts
        // the same plaintext back through the session that the decrypt set up.
        SessionCipher session = new SessionCipher(annStore, new SignalProtocolAddress("15550100001", 0));
        byte[] back = session.encrypt(session.decrypt(new PreKeySignalMessage(stanza.getChild("enc").data))).serialize();
        // The reply's id is "r" plus the sent id, so the key below can be built without reading
        // the app's state.
        ann.send(new ProtocolNode("message", new Attribute[]{new Attribute("id", "r" + stanza.getAttribute("id")), new Attribute("to", "15550100001@" + JidUtils.USER_SERVER),
                new Attribute("type", "media")}, new ProtocolNode[]{new ProtocolNode("enc", new Attribute[]{new Attribute("v", "2"), new Attribute("type", "msg")}, back)}));
        Message2.MessageKey key = new Message2.MessageKey(jid(ANN), false, "r" + stanza.getAttribute("id"));
        // Waits up to 10 s until the app stores a MediaMessage under that key and, when picture is
        // true, until its media is transferred.
        for (int i = 0; i < 500 && !(MessageStore.getInstance().getMessageByKey(key) instanceof MediaMessage
                && (((MediaMessage) MessageStore.getInstance().getMessageByKey(key)).mediaData.transferred || !picture)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (MediaMessage) MessageStore.getInstance().getMessageByKey(key);
    }

    private static com.NorviLin.jid.Jid jid(String raw) {
        return com.NorviLin.jid.JidResolver.getInstance().resolve(raw);
    }
}
