/*
 * Writes rows straight into the status_list table, hosts StatusesFragment in a plain
 * FragmentActivity, and checks the list order: own row, "Recent updates" header, unseen contact,
 * "Viewed updates" header, seen contact. It also checks that the own row and the banner start
 * MyStatusesActivity and StatusPrivacyActivity. StatusTabStats must keep its tab session open
 * while the activity lives and finish it on destroy. Muting a contact must move it under "Muted
 * updates". The adapter is filled by a background load, so waitForRows pumps the main looper
 * before each check.
 */
package com.NorviLin;

import com.NorviLin.jid.JidUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.StatusStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.statusplayback.MyStatusesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatusesFragmentTest {
    private static final String VIEWED = "15550100021@" + JidUtils.USER_SERVER;
    private static final String RECENT = "15550100022@" + JidUtils.USER_SERVER;

    @Test
    public void statusTabListsOwnRowThenRecentThenViewedWhileASessionRuns() throws Exception {
        SingletonReset.reset(StatusStore.class, DatabaseLocks.class, ContactStore.class, ContactNames.class, AppConfig2.class,
                AbTestConfig.class, StatusMuteStore.class, StatusTabStats.class);
        // Registers ContactProvider so the fragment's name lookups have a provider to query.
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        long now = Clock.getInstance().currentTimeMillis();
        // The empty jid is the own status, which becomes the "My status" row.
        addStatusEntry("", 1, now - 3000L, 0, 1);
        addStatusEntry(VIEWED, 2, now - 1000L, 0, 2);
        // RECENT has one unseen item, so it goes under "Recent updates". VIEWED has none, so it
        // goes under "Viewed updates".
        addStatusEntry(RECENT, 3, now - 2000L, 1, 2);
        // 90,000,000 ms is 25 hours old, and this entry is expected not to show: the count of 5
        // covers only the own row, two headers and two contacts.
        addStatusEntry("15550100023@" + JidUtils.USER_SERVER, 4, now - 90000000L, 1, 1);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        StatusesFragment fragment = new StatusesFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        waitForRows(adapter, 5);

        assertEquals(5, adapter.getCount());
        View mine = adapter.getView(0, null, list);
        assertEquals("My status", text(mine, R.id.status_name));
        assertEquals("Recent updates", ((TextView) adapter.getView(1, null, list)).getText().toString());
        // The row shows a formatted phone number, so non-digits are stripped before the number is
        // compared.
        assertTrue(text(adapter.getView(2, null, list), R.id.status_name).replaceAll("[^0-9]", "").endsWith("15550100022"));
        assertEquals("Viewed updates", ((TextView) adapter.getView(3, null, list)).getText().toString());
        assertTrue(text(adapter.getView(4, null, list), R.id.status_name).replaceAll("[^0-9]", "").endsWith("15550100021"));
        mine.performClick();
        assertEquals(MyStatusesActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        fragment.getView().findViewById(R.id.statuses_banner_text).performClick();
        assertEquals(StatusPrivacyActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        StatusTabStats stats = StatusTabStats.getInstance();
        // Keeps the session object so it can still be checked after the activity is destroyed.
        StatusTabStats.TabSession session = stats.session;
        assertFalse(session.finished);
        assertEquals(RECENT, stats.viewerSession.recentList.get(0).getJid().raw);
        assertEquals(VIEWED, stats.viewerSession.pendingList.get(0).getJid().raw);

        // The row count stays 5 after muting, so waitForRows relies on a new item at position 2 to
        // detect the reload.
        StatusMuteStore.getInstance().setMuted(JidResolver.getInstance().resolve(RECENT), true);
        waitForRows(adapter, 5);
        // After the reload the Viewed section comes first, and RECENT moves to position 4 under
        // the muted header at position 3.
        assertEquals("Muted updates", ((TextView) adapter.getView(3, null, list)).getText().toString());
        assertTrue(text(adapter.getView(4, null, list), R.id.status_name).replaceAll("[^0-9]", "").endsWith("15550100022"));

        // Taking the activity through to destroy is what finishes the tab session.
        controller.pause().stop().destroy();
        assertTrue(session.finished);
    }

    /** Runs the main looper until the background load has filled the list to count rows with a new list. */
    private static void waitForRows(ListAdapter adapter, int count) throws InterruptedException {
        // Takes the item at position 2 before the reload, so a reload that keeps the same count is
        // still seen. It is null when the adapter has at most one row.
        Object before = adapter.getCount() > 1 ? adapter.getItem(2) : null;
        // Idles the looper up to 500 times, 10 ms apart (about 5 s). On timeout it returns quietly
        // and leaves the failure to the caller's assertions.
        for (int i = 0; i < 500 && (adapter.getCount() != count || adapter.getItem(2) == before); i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Inserts a row straight into the status_list table. rowId becomes message_table_id, and
     * unseen and total are the counts used to sort the row into a section.
     */
    private static void addStatusEntry(String jid, long rowId, long timestamp, int unseen, int total) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", jid);
        values.put("message_table_id", rowId);
        values.put("timestamp", timestamp);
        values.put("unseen_count", unseen);
        values.put("total_count", total);
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
