package com.NorviLin.statusplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.HomeActivity;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.StatusMuteStore;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusesFragment;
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
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatusPlaybackActivityTest {
    private static final String SENDER = "15550100031@" + JidUtils.USER_SERVER;

    @Test
    public void contactRowOnStatusTabPlaysTheUnseenStatusAndMarksItSeen() throws Exception {
        SingletonReset.reset(StatusStore.class, DatabaseLocks.class, ContactStore.class, ContactNames.class, AppConfig2.class,
                AbTestConfig.class, StatusMuteStore.class, StatusTabStats.class, MessageStore.class, ContactSettings.class);
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        long now = Clock.getInstance().currentTimeMillis();
        long seenRow = addStatus("s1", "Seen before", now - 5000L);
        long newRow = addStatus("s2", "Off to the beach", now - 1000L);
        ContentValues entry = new ContentValues();
        entry.put("key_remote_jid", SENDER);
        entry.put("message_table_id", newRow);
        entry.put("last_read_message_table_id", seenRow);
        entry.put("timestamp", now - 1000L);
        entry.put("unseen_count", 1);
        entry.put("total_count", 2);
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", entry);

        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), 0).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StatusesFragment fragment = (StatusesFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < 500 && adapter.getCount() < 3; i++) {
            idle();
        }
        adapter.getView(2, null, list).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(StatusPlaybackActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<StatusPlaybackActivity> controller = Robolectric.buildActivity(StatusPlaybackActivity.class, intent).setup();
        TextView text = controller.get().findViewById(R.id.status_text);
        for (int i = 0; i < 500 && (text.getText().length() == 0 || ViewRecord.load(StatusStore.getInstance()).get(0).viewedCount < 2); i++) {
            idle();
        }
        assertEquals("Off to the beach", text.getText().toString());
        ViewRecord record = ViewRecord.load(StatusStore.getInstance()).get(0);
        assertEquals(2, record.viewedCount);
        controller.pause().stop().destroy();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10L);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long addStatus(String id, String text, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", "status@broadcast");
        values.put("key_from_me", 0);
        values.put("key_id", id);
        values.put("status", 0);
        values.put("data", text);
        values.put("timestamp", timestamp);
        values.put("media_wa_type", 0);
        values.put("remote_resource", SENDER);
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
    }
}
