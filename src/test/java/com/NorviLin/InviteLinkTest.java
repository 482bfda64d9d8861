/*
 * End-to-end tests of group invite links against a local ChatServer: one opens a link through its
 * VIEW intent and joins the group, the other shares a member's link from the group info screen.
 * setUp clears the connected app's singletons, stores the own country code and phone number,
 * starts the server and points the client's debug chat host at it, and tearDown disconnects the
 * client before closing the server. Each test puts the group on the server before MessagingClient
 * logs in, then drives activities while nextStarted and waitFor run the main looper until the
 * asynchronous server work shows up.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The app is 15550100001; the group's other member is 15550100002. The stand-in server holds the group. */
@RunWith(RobolectricTestRunner.class)
public class InviteLinkTest {
    private static final String ME = "15550100001@" + JidUtils.USER_SERVER;
    private static final String PEER = "15550100002@" + JidUtils.USER_SERVER;
    private static final String GROUP = "15550100002-1600000002@" + JidUtils.GROUP_SERVER;
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        SingletonReset.resetConnectedApp();
        // Country code 1 followed by phone 5550100001 gives 15550100001, the user part of ME, so
        // the client logs in as that account.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        // Port 0 is passed here and the actual port is read back with getPort for the debug host
        // on the next line.
        server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        MessagingClient.getInstance().disconnect();
        server.close();
    }

    @Test
    public void linkOpensThroughItsViewIntentAndJoinsTheGroup() throws Exception {
        // addGroup returns the invite code, and PEER is the only member, so the app is not in the
        // group until it joins.
        String code = server.addGroup(GROUP, "Climbing", PEER);
        assertTrue(MessagingClient.getInstance().login());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(AcceptInviteLinkActivity.LINK_PREFIX + code));
        // Checks that the manifest routes a link of this form to AcceptInviteLinkActivity, not
        // only that the activity handles such an intent when built directly.
        assertEquals(AcceptInviteLinkActivity.class.getName(), AppComponent.instance.context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        AcceptInviteLinkActivity accept = Robolectric.buildActivity(AcceptInviteLinkActivity.class, view).setup().get();
        // The group name comes from the server asynchronously, so Join is clicked only after the
        // name is shown.
        waitFor(() -> "Climbing".equals(((TextView) accept.findViewById(R.id.group_name)).getText().toString()));
        accept.findViewById(R.id.join_group).performClick();

        Intent chat = nextStarted(accept);
        assertEquals(Conversation.class.getName() + " " + GROUP, chat.getComponent().getClassName() + " " + chat.getStringExtra("jid"));
        assertTrue(GroupParticipantsStore.getInstance().isMember(jid(GROUP)));
        assertEquals("Climbing", ChatStore.getInstance().get(jid(GROUP)).subject);
        // After the chat list refresh, 50 polls (at least half a second) must pass with no further
        // activity started.
        ChatListUpdater.instance.refresh();
        assertEquals(null, nextStarted(accept, 50));
    }

    @Test
    public void memberSharesTheGroupsInviteLinkFromGroupInfo() throws Exception {
        String code = server.addGroup(GROUP, "Climbing", ME, PEER);
        // The group is also set up locally, as participants and as a chat_list row, as well as on
        // the server.
        GroupParticipantsStore.getInstance().addParticipants(jid(GROUP), List.of(jid(ME), jid(PEER)));
        ContentValues chat = new ContentValues();
        chat.put("key_remote_jid", GROUP);
        DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("chat_list", chat);
        assertTrue(MessagingClient.getInstance().login());
        Conversation conversation = HomePath.openChat(GROUP);
        // The menu item with id 5 is expected to start GroupChatInfo, and that started intent is
        // then built into a running activity.
        shadowOf(conversation).clickMenuItem(5);
        GroupChatInfo info = Robolectric.buildActivity(GroupChatInfo.class, shadowOf(conversation).getNextStartedActivity()).setup().get();

        shadowOf(info).clickMenuItem(1);

        // The started intent is a chooser, and the share intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = nextStarted(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AcceptInviteLinkActivity.LINK_PREFIX + code, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        return nextStarted(activity, 500);
    }

    /**
     * Each poll runs the main looper, sleeps 10 ms and takes the next started intent, which
     * getNextStartedActivity consumes. The loop stops at the first intent and returns null if none
     * came, so the default of 500 polls waits at least 5 s.
     */
    private static Intent nextStarted(Activity activity, int polls) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < polls && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Polls the way nextStarted does, then asserts the condition once more, so a timeout fails the
     * test rather than returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
