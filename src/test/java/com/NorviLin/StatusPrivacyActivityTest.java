/*
 * Robolectric tests for status privacy. The first test drives the real screens against a local
 * ChatServer: the Status tab banner opens StatusPrivacyActivity, which opens the recipient picker,
 * and the picker's result is fed back. It then checks the mode and list kept by StatusPrivacyStore
 * and a success line in the log. The second test fills ContactStore directly and checks
 * StatusPrivacyStore.getRecipients under each mode. Each test first resets the shared singletons
 * through SingletonReset and sets the own number through AbTestConfig "cc" and "ph" before any
 * contact is resolved.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusPrivacyActivityTest {
    /**
     * Carol's user part, used both to create her contact and to build the jid the stored list is
     * expected to hold.
     */
    private static final String CAROL_USER = "15550100003";

    /** From the Status tab's banner: "my contacts except", Carol picked in the list's picker and Done; the list is stored and sent. */
    @Test
    public void exceptListIsPickedFromTheContactsStoredAndSent() throws Exception {
        SingletonReset.resetConnectedApp(StatusPrivacyStore.class, StatusTabStats.class, StatusMuteStore.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        for (String name : new String[]{"Bob", "Carol"}) {
            // Bob gets 15550100002 and Carol gets CAROL_USER, both on JidUtils.USER_SERVER.
            ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve((name.equals("Bob") ? "15550100002@" : CAROL_USER + "@") + JidUtils.USER_SERVER));
            contact.displayName = name;
            // Any non-null id works here, such as Bob 3 and Carol 5. The second test shows that a
            // contact without a contactId is never a recipient.
            contact.contactId = (long) name.length();
            contact.registered = true;
            ContactStore.getInstance().update(contact);
        }
        StatusPrivacyStore store = StatusPrivacyStore.getInstance();
        // Port 0 lets the server pick its port, which getPort reports. Try-with-resources closes
        // the server once the checks are done.
        try (ChatServer server = new ChatServer(0)) {
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            // The client must be logged in before the screens start, because the stored list is
            // sent to the server as soon as Done is pressed.
            assertTrue(MessagingClient.getInstance().login());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this finds the Status page at position 1.
            StatusesFragment tab = (StatusesFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
            tab.getView().findViewById(R.id.statuses_banner_text).performClick();
            // The banner click only records the started intent, so the privacy activity is built
            // from that intent by hand.
            StatusPrivacyActivity activity = Robolectric.buildActivity(StatusPrivacyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // The radio group is the content view's first child. Option 1 is "my contacts except",
            // which the checks below expect stored as mode 1.
            RadioGroup group = (RadioGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

            ((RadioButton) group.getChildAt(1)).performClick();
            // This same intent is later passed to receiveResult, so the result is matched to this
            // request.
            Intent pick = shadowOf(activity).getNextStartedActivity();
            StatusRecipientsActivity picker = Robolectric.buildActivity(StatusRecipientsActivity.class, pick).setup().get();
            ListView list = picker.contactList;
            // The picker loads its contacts in the background. The loop idles the main looper up
            // to 100 times, 20 ms apart (about 2 s), until both rows are present.
            for (int i = 0; i < 100 && list.getCount() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Without a measure and layout pass the ListView has no child views, and getChildAt(1)
            // would return null.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            // Row 1 is expected to be Carol, as the check on the stored list below confirms.
            list.performItemClick(list.getChildAt(1), 1, 1);
            picker.findViewById(R.id.next_btn).performClick();
            // Hands the picker's result back to the privacy activity as the answer to pick.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            // Mode 1 excludes the listed contacts, as the second test shows.
            assertEquals(1, store.getMode());
            assertEquals(Collections.singletonList(CAROL_USER + "@" + JidUtils.USER_SERVER), store.getList(1));
            // The send job runs off the test thread, so its success is detected through
            // Robolectric's captured log.
            assertTrue(waitForLog("sendstatusprivacylistjob/success blacklist"));
            // Disconnects before the try block closes the server.
            MessagingClient.getInstance().disconnect();
        }
    }

    /** A status goes to address-book contacts who use the app only: all of them, all but the list, or the list's. */
    @Test
    public void recipientsAreTheAddressBookAppUsersTheModeNames() throws Exception {
        // No connected app is needed because this test never talks to a server.
        SingletonReset.reset(AppConfig2.class, AbTestConfig.class, StatusPrivacyStore.class, ContactStore.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        String bob = "15550100002@" + JidUtils.USER_SERVER;
        String carol = CAROL_USER + "@" + JidUtils.USER_SERVER;
        // Each row is {jid, contactId, registered}. 15550100004 has no contactId and 15550100005
        // is not registered, so only Bob and Carol qualify.
        String[][] contacts = {{bob, "1", "true"}, {carol, "2", "true"}, {"15550100004@" + JidUtils.USER_SERVER, null, "true"}, {"15550100005@" + JidUtils.USER_SERVER, "5", "false"}};
        for (String[] row : contacts) {
            ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve(row[0]));
            contact.contactId = row[1] == null ? null : Long.valueOf(row[1]);
            contact.registered = Boolean.parseBoolean(row[2]);
            ContactStore.getInstance().update(contact);
        }
        StatusPrivacyStore store = StatusPrivacyStore.getInstance();
        // Compared as sets because the shown code fixes no order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(bob, carol)), new java.util.HashSet<>(store.getRecipients()));
        // Mode 2 keeps only the listed contacts, so only Carol is left.
        store.setList(2, Collections.singletonList(carol));
        assertEquals(Collections.singletonList(carol), store.getRecipients());
        // Mode 1 keeps everyone except the listed contacts, so only Bob is left.
        store.setList(1, Collections.singletonList(carol));
        assertEquals(Collections.singletonList(bob), store.getRecipients());
    }

    /**
     * Scans every captured log message for one starting with text, up to 100 times, 50 ms apart
     * (about 5 s). It returns false on timeout, which makes the caller's assertTrue fail.
     */
    private static boolean waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
