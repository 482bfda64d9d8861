/*
 * Checks the links page of MediaGallery for one chat. Each test resets the message stores, adds
 * text messages straight to MessageStore and launches the activity with the chat's raw jid as the
 * "jid" extra. It then keeps idling the main looper and forcing a fixed-size measure and layout of
 * the RecyclerView, so items loaded in the background become child views. The first test reads the
 * url TextViews to confirm that only this chat's links appear, one row per link. The second reads
 * the section header labels to check how rows are grouped by age.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.LinksMessageStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaGalleryTest {
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000, held as a long so that 800 * DAY =
     * 69,120,000,000 does not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static void add(Jid chat, String id, String text) {
        add(chat, id, text, System.currentTimeMillis());
    }

    /**
     * Stores an incoming (fromMe false) text message keyed by chat and id, with the given
     * timestamp.
     */
    private static void add(Jid chat, String id, String text, long timestamp) {
        TextMessage message = new TextMessage(new MessageKey(chat, false, id), timestamp);
        message.setText(text);
        MessageStore.getInstance().addMessage(message);
    }

    @Test
    public void linksPageListsTheChatsMessagesWithLinks() throws Exception {
        // No @Before exists here, so each test resets the stores it uses itself.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class, LinksMessageStore.class);
        Jid chat = JidResolver.getInstance().resolve("15550100003@" + JidUtils.USER_SERVER);
        Jid other = JidResolver.getInstance().resolve("15550100004@" + JidUtils.USER_SERVER);
        // Message a holds two links, b holds none and c belongs to another chat, so the page
        // should show exactly two url rows, both from a and in text order.
        add(chat, "a", "see http://docs.test/page and http://news.test");
        add(chat, "b", "no link here");
        add(other, "c", "http://elsewhere.test");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaGallery.class).putExtra("jid", chat.raw);
        MediaGallery gallery = Robolectric.buildActivity(MediaGallery.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.grid);
        List<String> hosts = new ArrayList<>();
        // Polls up to 100 times at 20 ms until two url rows exist. Each round measures at an exact
        // 1000x2000 and lays out the grid so newly loaded items attach as children, and the list
        // is cleared so it reflects only the latest pass.
        for (int i = 0; i < 100 && hosts.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1000, 2000);
            hosts.clear();
            for (int c = 0; c < grid.getChildCount(); c++) {
                // Children without a url view are skipped, so header rows are not counted as
                // links.
                TextView url = (TextView) grid.getChildAt(c).findViewById(R.id.url);
                if (url != null) {
                    hosts.add(url.getText().toString());
                }
            }
        }
        assertEquals(2, hosts.size());
        assertEquals("docs.test", hosts.get(0));
        assertEquals("news.test", hosts.get(1));
        // The adapter holds three items while only two carry a url view, so the count includes one
        // row without a link.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void linksPageHeadsItsRowsWithDateSections() throws Exception {
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                ChatListWriter.class, ChatStore.class, ContactStore.class, LinksMessageStore.class);
        Jid chat = JidResolver.getInstance().resolve("15550100005@" + JidUtils.USER_SERVER);
        long now = System.currentTimeMillis();
        // Ages of 800, 100, 15, 4 and 0 days give one message for each expected section.
        add(chat, "a", "http://years.test", now - 800 * DAY);
        add(chat, "b", "http://months.test", now - 100 * DAY);
        add(chat, "c", "http://weeks.test", now - 15 * DAY);
        add(chat, "d", "http://days.test", now - 4 * DAY);
        add(chat, "e", "http://today.test", now);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaGallery.class).putExtra("jid", chat.raw);
        MediaGallery gallery = Robolectric.buildActivity(MediaGallery.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.grid);
        List<String> sections = new ArrayList<>();
        // Same polling as above, but the grid is 4000 tall so all five messages and their headers
        // fit, and the loop stops at five headers.
        for (int i = 0; i < 100 && sections.size() < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1000, 4000);
            sections.clear();
            for (int c = 0; c < grid.getChildCount(); c++) {
                TextView section = (TextView) grid.getChildAt(c).findViewById(R.id.media_section);
                if (section != null) {
                    sections.add(section.getText().toString());
                }
            }
        }
        // The month and year labels are formatted in the US locale from the 100-day and 800-day
        // timestamps. The expected order runs newest first: the 0-day message under "Recent", 4
        // days under "This week", 15 days under "This month", then the month name and the
        // four-digit year.
        String month = new SimpleDateFormat("MMMM", Locale.US).format(new Date(now - 100 * DAY));
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date(now - 800 * DAY));
        assertEquals(Arrays.asList("Recent", "This week", "This month", month, year), sections);
    }
}
