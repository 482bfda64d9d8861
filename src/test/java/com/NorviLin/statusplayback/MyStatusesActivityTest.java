/*
 * Drives MyStatusesActivity over rows for this device's own statuses, written straight into the
 * messages table. The first test long-presses the older status, deletes it from the menu and
 * confirms in the dialog. The second opens StatusPlaybackActivity from the second row and deletes
 * the status from there. Both tests then idle the main looper and poll ContactSettings until one
 * own status remains. Finally they check that the list's adapter shows only that remaining status.
 */
package com.NorviLin.statusplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.StatusStore;
import com.NorviLin.jid.JidResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyStatusesActivityTest {

    @Test
    public void selectedOwnStatusIsDeletedFromTheMenuOnceConfirmed() throws Exception {
        SingletonReset.reset(StatusStore.class, DatabaseLocks.class, MessageStore.class, ContactSettings.class, com.NorviLin.ChatManager.class);
        long now = Clock.getInstance().currentTimeMillis();
        // The statuses are five seconds and one second old, and the older one is expected in the
        // first row.
        addOwnStatus("m1", "Morning run", now - 5000L);
        addOwnStatus("m2", "Lunch", now - 1000L);

        ActivityController<MyStatusesActivity> controller = Robolectric.buildActivity(MyStatusesActivity.class).setup().visible();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Idling lets the list create its rows before getChildAt is read.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        assertEquals("Morning run", ((TextView) first.findViewById(R.id.status_text)).getText().toString());
        // The long press selects the first row, and the test expects Menu.FIRST to delete it, with
        // the dialog's positive button confirming.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getItemIdAtPosition(0));
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to about five seconds, 500 rounds of 10 ms, for exactly one own status to
        // remain.
        for (int i = 0; i < 500 && ContactSettings.getInstance().getStatusMessages(JidResolver.ME).size() != 1; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Lunch", ContactSettings.getInstance().getStatusMessages(JidResolver.ME).get(0).getText());
        // The adapter must drop the deleted row as well as the store.
        assertEquals(1, list.getAdapter().getCount());
        // The controller is taken through pause, stop and destroy so the activity's lifecycle ends
        // inside this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void ownStatusTappedInTheListPlaysAndDeletedFromItsPageLeavesTheList() throws Exception {
        // Besides the stores reset in the first test, the config and message-loading singletons
        // are reset for the playback screen.
        SingletonReset.reset(StatusStore.class, DatabaseLocks.class, MessageStore.class, ContactSettings.class, com.NorviLin.ChatManager.class,
                com.NorviLin.AppConfig2.class, com.NorviLin.core.AbTestConfig.class, com.NorviLin.data.MessageLoader.class, com.NorviLin.data.MessageCacheHolder.class);
        com.NorviLin.core.AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        long now = Clock.getInstance().currentTimeMillis();
        addOwnStatus("m3", "Sunrise", now - 5000L);
        // The newer status's row id is kept so the status_list entry can point at it.
        long rowId = addOwnStatus("m4", "Sunset", now - 1000L);
        // The status list's own entry (an empty jid).
        ContentValues own = new ContentValues();
        own.put("key_remote_jid", "");
        own.put("message_table_id", rowId);
        own.put("timestamp", now - 1000L);
        own.put("unseen_count", 0);
        own.put("total_count", 2);
        // total_count 2 matches the two statuses inserted above, and unseen_count 0 marks none as
        // unseen.
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", own);
        ActivityController<MyStatusesActivity> list = Robolectric.buildActivity(MyStatusesActivity.class).setup().visible();
        MyStatusesActivity mine = list.get();
        ListView rows = mine.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The second row plays its own status, not the first.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        // Playback is built from the intent the list actually started, so it gets exactly the
        // extras the row click set.
        StatusPlaybackActivity playback = Robolectric.buildActivity(StatusPlaybackActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Waits up to about 30 seconds, 3000 rounds of 10 ms, for the delete view to appear before
        // reading the page.
        for (int i = 0; i < 3000 && playback.findViewById(R.id.delete) == null; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sunset", ((TextView) playback.findViewById(R.id.status_text)).getText().toString());
        // The list is paused before the delete, and resuming it afterwards stands for coming back
        // from playback.
        list.pause();
        playback.findViewById(R.id.delete).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls with the same 10 ms step until one own status remains, here Sunrise.
        for (int i = 0; i < 3000 && ContactSettings.getInstance().getStatusMessages(JidResolver.ME).size() != 1; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ContactSettings.getInstance().getStatusMessages(JidResolver.ME).size());
        // Back on the list, the deleted status is gone from it.
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        // After resume and an idle, the adapter must hold a single row showing Sunrise.
        assertEquals("Sunrise", ((TextView) rows.getChildAt(0).findViewById(R.id.status_text)).getText().toString());
    }

    /**
     * Inserts an own status row into messages and returns its row id. key_from_me 1 with the
     * status@broadcast jid makes it one of this device's statuses, and data holds the text the
     * list shows.
     */
    private static long addOwnStatus(String id, String text, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", "status@broadcast");
        values.put("key_from_me", 1);
        values.put("key_id", id);
        values.put("status", 13);
        values.put("data", text);
        values.put("timestamp", timestamp);
        values.put("media_wa_type", 0);
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
    }
}
