/*
 * Tests StatusPlaybackActivity as opened through HomePath.openFirstStatus(), using Robolectric.
 * Each test writes status rows into messages and one status_list entry per sender, then drives the
 * activity by idling the main looper. The tests check that playback starts at the first unseen
 * status, tracked through last_read_message_table_id, and that view records count what was played.
 * They also check that playback moves on to the next contact, that right and left taps step
 * forward and back, and that a picture followed by a video ends the section. setUp resets store
 * singletons and registers ContactProvider before each test so rows never carry over.
 */
package com.NorviLin.statusplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.HomePath;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.StatusMuteStore;
import com.NorviLin.StatusTabStats;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ViewRecord;
import com.NorviLin.jid.JidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusPlaybackActivityTest {
    private static final String SENDER = "15550100031@" + JidUtils.USER_SERVER;
    private static final String NEXT_SENDER = "15550100032@" + JidUtils.USER_SERVER;

    @Before
    public void setUp() throws ReflectiveOperationException {
        SingletonReset.reset(StatusStore.class, DatabaseLocks.class, ContactStore.class, ContactNames.class, AppConfig2.class,
                AbTestConfig.class, StatusMuteStore.class, StatusTabStats.class, MessageStore.class, ContactSettings.class);
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
    }

    @Test
    public void contactRowOnStatusTabPlaysTheUnseenStatusMarksItSeenAndGoesOnToTheNextContact() throws Exception {
        long now = Clock.getInstance().currentTimeMillis();
        // seenRow is passed as last_read_message_table_id below, so of SENDER's total of 2 only
        // "Off to the beach" counts as unseen.
        long seenRow = addStatus(SENDER, "s1", "Seen before", now - 5000L);
        addToStatusList(SENDER, addStatus(SENDER, "s2", "Off to the beach", now - 1000L), seenRow, now - 1000L, 2);
        // A last-read id of 0 leaves NEXT_SENDER's only status unseen. Its row is older (now -
        // 2000) than SENDER's (now - 1000).
        addToStatusList(NEXT_SENDER, addStatus(NEXT_SENDER, "s3", "At the market", now - 2000L), 0, now - 2000L, 1);

        Intent intent = HomePath.openFirstStatus();
        // The intent built by HomePath must target the playback activity itself.
        assertEquals(StatusPlaybackActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<StatusPlaybackActivity> controller = Robolectric.buildActivity(StatusPlaybackActivity.class, intent).setup();
        TextView text = controller.get().findViewById(R.id.status_text);
        // Loops until the text is filled and SENDER's view record reaches 2, up to 500 rounds of
        // about 10 ms each.
        for (int i = 0; i < 500 && (text.getText().length() == 0 || viewedCount(SENDER) < 2); i++) {
            idle();
        }
        assertEquals("Off to the beach", text.getText().toString());
        // A count of 2 covers the earlier seen status plus the one just played.
        assertEquals(2, viewedCount(SENDER));
        // Its last status over, the next contact of the section plays.
        for (int i = 0; i < 100 && !"At the market".equals(statusText(controller.get(), 1)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
        }
        assertEquals("At the market", statusText(controller.get(), 1));
        // Runs pause, stop and destroy in lifecycle order so the activity ends within the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void contactWithOneSeenAndTwoUnseenStatusesStartsAtTheFirstUnseen() throws Exception {
        long now = Clock.getInstance().currentTimeMillis();
        long seenRow = addStatus(SENDER, "u1", "Seen before", now - 5000L);
        addStatus(SENDER, "u2", "First unseen", now - 3000L);
        // The list row names u3 as newest and u1 as last read, so the expected start is u2:
        // neither the seen u1 nor the newest u3.
        addToStatusList(SENDER, addStatus(SENDER, "u3", "Second unseen", now - 1000L), seenRow, now - 1000L, 3);

        ActivityController<StatusPlaybackActivity> controller = Robolectric.buildActivity(StatusPlaybackActivity.class, HomePath.openFirstStatus()).setup();
        TextView text = controller.get().findViewById(R.id.status_text);
        for (int i = 0; i < 500 && text.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("First unseen", text.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void tapOnTheRightGoesToTheNextStatusAndOnTheLeftBack() throws Exception {
        long now = Clock.getInstance().currentTimeMillis();
        long first = addStatus(SENDER, "t1", "First news", now - 5000L);
        // first - 1 lies below t1's row id, so both t1 and t2 count as unseen and playback starts
        // at t1.
        addToStatusList(SENDER, addStatus(SENDER, "t2", "Second news", now - 1000L), first - 1, now - 1000L, 2);

        // visible() attaches the window so views are laid out and can take touches.
        ActivityController<StatusPlaybackActivity> controller = Robolectric.buildActivity(StatusPlaybackActivity.class, HomePath.openFirstStatus()).setup().visible();
        for (int i = 0; i < 3000 && !"First news".equals(statusText(controller.get(), 0)); i++) {
            idle();
        }
        assertEquals("First news", statusText(controller.get(), 0));
        // No action bar covers the page's own title bar.
        org.junit.Assert.assertNull(controller.get().getSupportActionBar());
        // On the 600 px layout used by tap, 0.9 gives x = 540 on the right side and 0.05 gives x =
        // 30 on the left.
        tap(controller.get(), 0.9f);
        assertEquals("Second news", statusText(controller.get(), 0));
        tap(controller.get(), 0.05f);
        assertEquals("First news", statusText(controller.get(), 0));
        controller.pause().stop().destroy();
    }

    /** A picture status, then a video status: the video plays after the picture, loops to its end, and the section's end closes the player. */
    @Test
    public void videoStatusAfterAPicturePlaysToItsEndAndTheSectionEnds() throws Exception {
        // A 40x30 PNG in the cache dir gives the picture status a real, decodable file.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.io.File video = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The video file is 1024 zero bytes. The shadow MediaPlayer learns from the MediaInfo
        // below that this path has a 2000 ms duration and 0 ms preparation delay.
        java.nio.file.Files.write(video.toPath(), new byte[1024]);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        long now = Clock.getInstance().currentTimeMillis();
        long first = addMedia(SENDER, "p1", 1, "image/png", picture, now - 5000L);
        // The video row's last-read id is first - 1, so both media statuses are unseen and the
        // picture plays first.
        addToStatusList(SENDER, addMedia(SENDER, "v1", 3, "video/mp4", video, now - 1000L), first - 1, now - 1000L, 2);

        ActivityController<StatusPlaybackActivity> controller = Robolectric.buildActivity(StatusPlaybackActivity.class, HomePath.openFirstStatus()).setup().visible();
        // Waits until fragment 0 exists and has a current page, up to 3000 rounds.
        for (int i = 0; i < 3000 && (controller.get().fragments.get(0) == null || ((StatusPlaybackFragment) controller.get().fragments.get(0)).getCurrentPage() == null); i++) {
            idle();
        }
        long videoShown = -1;
        // Each round advances the looper clock by 500 ms, up to 60 rounds (30 s), and stops once
        // the activity is finishing.
        for (int i = 0; i < 60 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            idle();
            // A frame: the progress bar polls the page's progress as it draws.
            android.view.View screen = controller.get().getWindow().getDecorView();
            // Draws the decor view into an off-screen bitmap of the window's size, so draw code
            // runs each round.
            screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            StatusPlaybackFragment page = (StatusPlaybackFragment) controller.get().fragments.get(0);
            // Records the uptime at the first round in which v1 is the current page.
            if (videoShown < 0 && page.getCurrentPage() != null && "v1".equals(page.getCurrentPage().getMessage().key.id)) {
                videoShown = android.os.SystemClock.uptimeMillis();
            }
        }
        // The 2 s clip loops three times before the page ends.
        org.junit.Assert.assertTrue("the video played", videoShown > 0 && android.os.SystemClock.uptimeMillis() - videoShown >= 5500);
        org.junit.Assert.assertTrue("the section ended", controller.get().isFinishing());
    }

    /** A finger down and up at the given share of the page's width. */
    private static void tap(StatusPlaybackActivity activity, float share) throws InterruptedException {
        // Lays status_text out at 600 x 1000 so the share maps to a fixed pixel x, with y = 500 at
        // mid-height.
        android.view.View content = activity.fragments.get(0).getView().findViewById(R.id.status_text);
        content.layout(0, 0, 600, 1000);
        float x = 600 * share;
        long down = android.os.SystemClock.uptimeMillis();
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, 500f, 0));
        // The UP event comes 50 ms after DOWN at the same point, forming a short tap rather than a
        // drag.
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, 500f, 0));
        idle();
    }

    /**
     * The sleep gives work on other threads time to post to the main looper before idle() runs
     * what is queued.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10L);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the page's fragment, its view or status_text is missing. Callers compare
     * with "...".equals(...), so null does not throw.
     */
    private static String statusText(StatusPlaybackActivity activity, int page) {
        BaseStatusPlaybackFragment fragment = activity.fragments.get(page);
        TextView text = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.status_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Returns -1 when the sender has no view record, which differs from a real count of 0.
     */
    private static int viewedCount(String sender) {
        for (ViewRecord record : ViewRecord.load(StatusStore.getInstance())) {
            if (record.getJid().raw.equals(sender)) {
                return record.viewedCount;
            }
        }
        return -1;
    }

    /**
     * unseen_count is always written as 1 whatever total is. Where playback starts is set by
     * last_read_message_table_id.
     */
    private static void addToStatusList(String sender, long newRow, long seenRow, long timestamp, int total) {
        ContentValues entry = new ContentValues();
        entry.put("key_remote_jid", sender);
        entry.put("message_table_id", newRow);
        entry.put("last_read_message_table_id", seenRow);
        entry.put("timestamp", timestamp);
        entry.put("unseen_count", 1);
        entry.put("total_count", total);
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", entry);
    }

    /**
     * Inserts a media status whose thumb_image is the file's path and whose media_size is its
     * length, and returns the messages row id.
     */
    private static long addMedia(String sender, String id, int type, String mime, java.io.File file, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", "status@broadcast");
        values.put("key_from_me", 0);
        values.put("key_id", id);
        values.put("status", 0);
        values.put("timestamp", timestamp);
        values.put("media_wa_type", type);
        values.put("media_mime_type", mime);
        values.put("media_size", file.length());
        values.put("thumb_image", file.getPath());
        values.put("remote_resource", sender);
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
    }

    /**
     * Inserts a text status (media_wa_type 0) from the given sender on status@broadcast and
     * returns its row id.
     */
    private static long addStatus(String sender, String id, String text, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", "status@broadcast");
        values.put("key_from_me", 0);
        values.put("key_id", id);
        values.put("status", 0);
        values.put("data", text);
        values.put("timestamp", timestamp);
        values.put("media_wa_type", 0);
        values.put("remote_resource", sender);
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
    }
}
