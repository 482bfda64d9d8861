package com.NorviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.NorviLin.jid.JidUtils;
import com.NorviLin.picker.recent.ItemCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
                ContactBlocker.class, com.NorviLin.core.AbTestConfig.class, RecentEmojiStore.class);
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
}
