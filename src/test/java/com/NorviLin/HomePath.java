/*
 * Opens chats and statuses from Home the way a user would, for use by other tests. Each method
 * builds HomeActivity through openHome and finds a page fragment by the tag that
 * FragmentPagerAdapter gives ViewPager pages. It then clicks a row and returns the started intent,
 * or the Conversation built from it. Groups are opened through the chat list; single users go
 * through the contact picker's dialer.
 */
package com.NorviLin;

import android.content.Context;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: opens a chat the way the user does, from Home. */
public final class HomePath {
    private HomePath() {
    }

    /** A group from Home's chat list (it needs a chat_list row); a user by its number in the new chat's dialer. */
    public static Conversation openChat(String rawJid) {
        HomeActivity home = openHome();
        Intent chat;
        // Raw jids ending in "@g.us" go through the chat list; every other jid is treated as a
        // user number.
        if (rawJid.endsWith("@g.us")) {
            ListView chats = chatList(home);
            int i = 0;
            // Walks adapter positions until it reaches a ChatRow with this raw jid. The loop has
            // no upper bound, so the group must already have a chat_list row.
            while (!(chats.getItemAtPosition(i) instanceof ConversationsFragment.ChatRow && ((ConversationsFragment.ChatRow) chats.getItemAtPosition(i)).chat.jid.rawString.equals(rawJid))) {
                i++;
            }
            // performItemClick needs the child view, whose index is the adapter position minus the
            // first visible position: position 2 with first visible 0 gives child 2.
            chats.performItemClick(chats.getChildAt(i - chats.getFirstVisiblePosition()), i, 0);
            chat = shadowOf(home).getNextStartedActivity();
        } else {
            home.findViewById(R.id.fab).performClick();
            ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
            shadowOf(picker).clickMenuItem(3);
            com.gb.atnfas.Dialer dialer = Robolectric.buildActivity(com.gb.atnfas.Dialer.class, shadowOf(picker).getNextStartedActivity()).setup().get();
            ((EditText) dialer.findViewById(R.id.editText1)).setText("+" + rawJid.substring(0, rawJid.indexOf('@')));
            dialer.findViewById(R.id.msg_btn).performClick();
            chat = shadowOf(dialer).getNextStartedActivity();
        }
        return Robolectric.buildActivity(Conversation.class, chat).setup().get();
    }

    /** Home's chat list, its first row tapped: the chat it opens, set up. */
    public static ActivityController<Conversation> openFirstChat() {
        HomeActivity home = openHome();
        ListView chats = chatList(home);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(Conversation.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Home's Status tab, its first contact's row (after the two headers) tapped: the playback it starts, once the tab has loaded. */
    public static Intent openFirstStatus() throws InterruptedException {
        HomeActivity home = openHome();
        StatusesFragment tab = (StatusesFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView list = tab.getView().findViewById(android.R.id.list);
        // Waits up to 3000 passes of 10 ms (30 s) for three adapter rows: the two headers and the
        // first contact. It then clicks position 2.
        for (int i = 0; i < 3000 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.getAdapter().getView(2, null, list).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static HomeActivity openHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences(com.lanvedor.plus.Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The main looper is idled once after setup, so work Home posts while it is created has
        // run before callers look for its fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static ListView chatList(HomeActivity home) {
        // Page 0 of R.id.pager holds the ConversationsFragment, whose listView field is read
        // directly.
        return ((ConversationsFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).listView;
    }
}
