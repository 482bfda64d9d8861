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
import com.NorviLin.protocol.media.StickerMessage;
import com.NorviLin.testserver.GifServer;

import com.lanvedor.stickers.StickerRepository;
import com.lanvedor.stickers.picker.pages.StickerPackPage;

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
    private static final String ANN = "15550100041@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, AppConfig2.class, ChatMuteStore.class,
                ContactBlocker.class, com.NorviLin.core.AbTestConfig.class, RecentEmojiStore.class, GifSearchProvider.class,
                StickerRepository.class);
    }

    private static Conversation open() {
        Conversation c = Robolectric.buildActivity(Conversation.class, Conversation.createIntent(RuntimeEnvironment.getApplication(), ANN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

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
        ViewGroup layout = (ViewGroup) c.findViewById(R.id.conversation_emoji_popup_layout);
        ViewGroup content = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static void layOut(Conversation c) {
        View root = c.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String item(String id) {
        return "{\"id\":\"" + id + "\",\"primary\":{\"url\":\"/m/" + id + ".mp4\",\"width\":320,\"height\":240},"
                + "\"preferred\":{\"url\":\"/g/" + id + ".gif\",\"width\":160,\"height\":120},\"secondary\":{\"url\":\"/s/" + id + ".jpg\"}}";
    }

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
        entry.setSelection(3);
        c.findViewById(R.id.emoji_picker_btn).performClick();
        assertTrue(c.emojiPopup.isShowing());

        GridView grid = emojiGrid(c);
        int[] second = com.NorviLin.emoji.EmojiData.peopleEmoji[1];
        grid.performItemClick(null, 1, 1);
        assertEquals("hi " + new String(second, 0, second.length), entry.getText().toString());

        ItemCache<int[], EmojiPicker.EmojiWeight> recents = new ItemCache<>(new RecentEmojiStore(AppComponent.instance), 24);
        assertArrayEquals(second, recents.getItems().get(0));

        // Opened again, the popup shows the recent emoji first.
        c.findViewById(R.id.emoji_picker_btn).performClick();
        c.findViewById(R.id.emoji_picker_btn).performClick();
        assertEquals(new String(second, 0, second.length), emojiGrid(c).getAdapter().getItem(0));
    }

    @Test
    public void emojiFoundByThePopupsSearchGoesIntoTheEntry() {
        Conversation c = open();
        EditText entry = (EditText) c.findViewById(R.id.entry);
        c.findViewById(R.id.emoji_picker_btn).performClick();
        popupButton(c, 0).performClick();
        assertFalse(c.emojiPopup.isShowing());

        ((EditText) c.findViewById(R.id.emoji_search_entry)).setText("smiling face");
        ViewGroup results = (ViewGroup) c.findViewById(R.id.emoji_search_results);
        assertTrue(results.getChildCount() > 0);
        String first = ((TextView) results.getChildAt(0)).getText().toString();
        results.getChildAt(0).performClick();
        assertEquals(first, entry.getText().toString());
        assertEquals(View.GONE, c.findViewById(R.id.emoji_search).getVisibility());
    }

    @Test
    public void backClosesTheEmojiPopupBeforeTheChat() {
        Conversation c = open();
        c.findViewById(R.id.emoji_picker_btn).performClick();
        c.onBackPressed();
        assertFalse(c.emojiPopup.isShowing());
        assertFalse(c.isFinishing());
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void gifSearchedInThePopupIsSentFromItsPreview() throws Exception {
        try (GifServer server = new GifServer()) {
            server.put("/trending", "{\"results\":[" + item("cat") + "]}");
            server.put("/search", "{\"results\":[" + item("lol1") + "," + item("lol2") + "]}");
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(ProviderB.BASE_KEY, server.baseUrl()).commit();
            Conversation c = open();
            ((EditText) c.findViewById(R.id.entry)).setText("ha");
            c.findViewById(R.id.emoji_picker_btn).performClick();
            popupButton(c, 3).performClick();
            layOut(c);
            // The first category tab after the favorites is trending; the next is the "lol" search (its two results and
            // the loading row).
            c.emojiPopup.gifPicker.selectPage(2);
            RecyclerView grid = null;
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
            RecyclerView.ViewHolder holder = grid.getAdapter().onCreateViewHolder(grid, 0);
            grid.getAdapter().onBindViewHolder(holder, 1);
            grid.getAdapter().onViewAttachedToWindow(holder);
            holder.itemView.findViewById(R.id.static_preview).performClick();

            ShadowActivity.IntentForResult preview = shadowOf(c).getNextStartedActivityForResult();
            assertEquals(25, preview.requestCode);
            assertEquals(GifVideoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
            assertEquals("/m/lol2.mp4", preview.intent.getStringExtra("primary_url"));
            GifVideoPreviewActivity previewActivity = Robolectric.buildActivity(GifVideoPreviewActivity.class, preview.intent).setup().get();
            assertEquals("ha", ((EditText) previewActivity.findViewById(R.id.caption)).getText().toString());
            previewActivity.findViewById(R.id.send).performClick();
            shadowOf(c).receiveResult(preview.intent, android.app.Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();

            Message2 sent = c.adapter.getMessage(c.adapter.getCount() - 1);
            assertTrue(sent.key.fromMe);
            GifMessage stored = (GifMessage) MessageStore.getInstance().getMessageByKey(sent.key);
            assertEquals("/g/lol2.gif", stored.sourceUrl);
            assertEquals("ha", stored.caption);
            assertEquals("", ((EditText) c.findViewById(R.id.entry)).getText().toString());
        }
    }

    @Test
    public void stickerOfAnInstalledPackIsSentToTheChat() throws Exception {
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
        Conversation c = open();
        c.findViewById(R.id.emoji_picker_btn).performClick();
        popupButton(c, 4).performClick();
        for (int i = 0; i < 100 && c.emojiPopup.stickerPicker.pages.length < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Recents, starred, then the pack.
        StickerPackPage page = (StickerPackPage) c.emojiPopup.stickerPicker.pages[2];
        assertEquals("Cats", page.pack.name);
        RecyclerView.ViewHolder holder = page.getStickerAdapter().onCreateViewHolder(new android.widget.FrameLayout(c), 0);
        page.getStickerAdapter().onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Message2 sent = c.adapter.getMessage(c.adapter.getCount() - 1);
        assertTrue(sent.key.fromMe);
        assertTrue(sent instanceof StickerMessage);
        assertTrue(((StickerMessage) sent).mediaData.file.isFile());
        assertTrue(new File(((StickerMessage) sent).sticker.filePath).isFile());
        assertEquals(20, MessageStore.getInstance().getMessageByKey(sent.key).mediaType);
    }
}
