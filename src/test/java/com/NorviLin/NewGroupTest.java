/*
 * Robolectric tests of the New group flow, reached the way a user reaches it: home's floating
 * button opens ContactPicker, its third menu item opens NewGroup, and openNewGroup waits until the
 * contact-loading progress view is gone. The first test logs MessagingClient in to a local
 * ChatServer, picks a contact, types a subject in the dialog and waits for the activity started
 * with the new group's jid. It then checks the stored group and the first row of its conversation.
 * The second test checks that the no-contacts notice and its button appear only while the picker
 * list is empty. Every test calls a SingletonReset method first.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {
    /** From home's new-chat button: New group, a contact picked, the subject typed; the server creates it and its chat opens. */
    @Test
    public void groupMadeInTheNewGroupPickerIsCreatedAndOpened() throws Exception {
        // Resets the connected-app singletons together with UploadStatus, so state from earlier
        // tests is cleared before logging in.
        SingletonReset.resetConnectedApp(UploadStatus.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        ChatEntry2 bob = new ChatEntry2(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER));
        bob.displayName = "Bob";
        bob.registered = true;
        ContactStore.getInstance().update(bob);
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        try {
            // Login must succeed before the picker opens; creating the group depends on the live
            // connection.
            assertTrue(MessagingClient.getInstance().login());
            NewGroup newGroup = openNewGroup();
            ListView list = newGroup.contactList;
            list.measure(0, 0);
            // Layout gives the list row views so that getChildAt(0) returns Bob's row for the
            // click.
            list.layout(0, 0, 480, 800);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Next opens the subject dialog, which is taken from ShadowDialog as the most recent
            // dialog shown.
            newGroup.findViewById(R.id.next_btn).performClick();
            AlertDialog subject = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(subject).getView()).setText("Climbing");
            subject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Intent chat = null;
            // Polls for up to 500 rounds of 10 ms (about 5 s), idling the main looper each round
            // so the server's answer can be handled and the chat activity started.
            for (int i = 0; i < 500 && chat == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                chat = shadowOf(newGroup).getNextStartedActivity();
            }
            // The started activity's "jid" extra names the group; everything checked below is read
            // from the stores under that jid.
            Jid group = JidResolver.getInstance().resolve(chat.getStringExtra("jid"));
            assertTrue(JidUtils.isGroup(group));
            assertEquals("Climbing", ChatStore.getInstance().get(group).subject);
            assertTrue(GroupParticipantsStore.getInstance().isMember(group));
            assertTrue(GroupParticipantsStore.getInstance().getParticipant(group, bob.jid) != null);
            // The new group's chat shows its creation notice as text, without a message status.
            Conversation conversation = Robolectric.buildActivity(Conversation.class, chat).setup().get();
            // Row 0 of the conversation adapter is the creation notice; child 1 holds its text and
            // child 2, which holds the status, must be hidden.
            ConversationRow notice = (ConversationRow) conversation.adapter.getView(0, null, conversation.listView);
            assertEquals("You created this group", ((TextView) notice.getChildAt(1)).getText().toString());
            assertEquals(View.GONE, notice.getChildAt(2).getVisibility());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /** The picker's notices are its list's empty view: three contacts give three rows and no notice, none gives the no-contacts notice and its button. */
    @Test
    public void noContactsNoticeShowsOnlyWhileThePickerListIsEmpty() throws Exception {
        SingletonReset.resetConnectedApp();
        // The contacts permission is granted first so the picker can load contacts rather than
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        NewGroup empty = openNewGroup();
        // No contacts are stored yet, so the list is empty and its empty view, the notice with the
        // tell-a-friend button, is shown.
        assertEquals(0, empty.contactList.getCount());
        assertTrue(empty.findViewById(R.id.contacts_empty).isShown());
        assertTrue(empty.findViewById(R.id.button_tell_a_friend).isShown());

        String[] names = {"Ana", "Bob", "Carla"};
        for (int i = 0; i < names.length; i++) {
            // The jids become 15550100000, 15550100001 and 15550100002.
            ChatEntry2 contact = new ChatEntry2(JidResolver.getInstance().resolve("155501000" + i + "@" + JidUtils.USER_SERVER));
            contact.displayName = names[i];
            contact.registered = true;
            ContactStore.getInstance().update(contact);
        }
        // A freshly opened flow reloads contacts, so the three stored above appear without
        // touching the first NewGroup.
        NewGroup full = openNewGroup();
        assertEquals(3, full.contactList.getCount());
        assertTrue(full.contactList.isShown());
        assertFalse(full.findViewById(R.id.contacts_empty).isShown());
        assertFalse(full.findViewById(android.R.id.empty).isShown());
    }

    /** Home -> new chat -> New group, once its contacts are loaded. */
    private static NewGroup openNewGroup() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(picker).clickMenuItem(2);
        NewGroup newGroup = Robolectric.buildActivity(NewGroup.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Waits while the progress view stays visible, at most 100 rounds of 20 ms (about 2 s);
        // once it hides, the contact load has finished.
        for (int i = 0; i < 100 && newGroup.findViewById(R.id.init_contacts_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return newGroup;
    }
}
