/*
 * Follows the group payment path from a chat to a picked participant. The test stores a group of
 * three members, one of them the account's own number, and writes a chat_list row for it. With
 * p2pPay on, it clicks menu item 11 of the opened conversation and builds the picker from the
 * intent that click launched. The picker must list the two other members and show the status line
 * only for the member whose jid does not start with 91. Clicking the other member must start
 * IndiaUpiPaymentLauncherActivity with the group and receiver jids and finish the picker.
 */
package com.NorviLin.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.payments.PaymentsManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentGroupParticipantPickerActivityTest {
    @Test
    public void groupChatsMenuListsTheOtherParticipantsAndPaysAPickedOne() throws Exception {
        SingletonReset.reset(PaymentsManager.class, PaymentsCountryManager.class, AbTestConfig.class, AppConfig2.class,
                DatabaseLocks.class, ChatStore.class, ChatRepository.class);
        // cc 91 and ph 9876500001 give the first member's number, which the picker leaves out,
        // hence the two entries expected below.
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        JidResolver jids = JidResolver.getInstance();
        String group = "919876500001-1500000000@g.us";
        GroupParticipantsStore.getInstance().addParticipants(jids.resolve(group), Arrays.asList(
                jids.resolve("919876500001@s.whatsapp.net"), jids.resolve("919876500002@s.whatsapp.net"),
                jids.resolve("15550100003@s.whatsapp.net")));
        ContentValues chatRow = new ContentValues();
        chatRow.put("key_remote_jid", group);
        // The group's chat row is written directly into the database, so the conversation opened
        // next has a chat entry.
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("chat_list", chatRow);

        // The group chat's menu opens the picker when payments are on.
        com.NorviLin.AppConfig.p2pPay = true;
        com.NorviLin.Conversation chat = com.NorviLin.HomePath.openChat(group);
        // p2pPay is on only around the menu click, so the picker below is built and used with it
        // off.
        shadowOf(chat).clickMenuItem(11);
        com.NorviLin.AppConfig.p2pPay = false;
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(PaymentGroupParticipantPickerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PaymentGroupParticipantPickerActivity> controller =
                Robolectric.buildActivity(PaymentGroupParticipantPickerActivity.class, intent);
        PaymentGroupParticipantPickerActivity screen = controller.get();
        // The theme is set before setup, because the layout is inflated during setup and AppCompat
        // views need an AppCompat theme.
        screen.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        ListView list = screen.findViewById(R.id.group_participant_picker_list);
        // The list fills asynchronously. This loop idles the looper in 10 ms steps for up to about
        // three seconds until the list has items.
        for (int i = 0; i < 300 && list.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        // Giving the list a size before reading rows and clicking mirrors a list on screen.
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getCount());
        String payable = null;
        for (int i = 0; i < 2; i++) {
            ChatEntry2 participant = (ChatEntry2) list.getItemAtPosition(i);
            // getView with a null convertView builds a fresh row for the position, so its status
            // visibility reflects that participant alone.
            TextView status = list.getAdapter().getView(i, null, list).findViewById(R.id.status);
            boolean indian = participant.jidString.startsWith("91");
            assertEquals(indian ? View.GONE : View.VISIBLE, status.getVisibility());
            if (indian) {
                payable = participant.jidString;
                // performItemClick with the row position goes to the list's item click listener,
                // which the assertions below expect to start the launcher and finish the picker.
                list.performItemClick(null, i, i);
            }
        }
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(IndiaUpiPaymentLauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(group, started.getStringExtra("extra_jid"));
        assertEquals("919876500002@s.whatsapp.net", payable);
        assertEquals(payable, started.getStringExtra("extra_receiver_jid"));
        assertTrue(screen.isFinishing());
    }
}
