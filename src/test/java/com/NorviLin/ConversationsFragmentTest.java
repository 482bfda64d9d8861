/*
 * Robolectric tests of the chats tab on the home screen. setUp resets the singletons, registers
 * the contact provider, names two contacts and stores one message each plus a group-create
 * message, then builds HomeActivity and takes the first pager page's fragment and list. Tests
 * select rows by long press, run action-mode items and read rows back by contact name. List
 * updates come back from background work, so the helpers idle the main looper, and waitFor polls
 * with real sleeps. The pattern tests draw on the lock pad with synthesized touches, and one group
 * test logs in to a local ChatServer so that the leave is answered.
 */
package com.NorviLin;

import android.content.Context;
import com.NorviLin.jid.JidUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.data.CallLogStore;
import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.FrequentsStore;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.LinkIndexer;
import com.NorviLin.data.MentionStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MissedCallLogStore;
import com.NorviLin.data.PendingMessagesStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.SidecarStore;
import com.NorviLin.data.SpamManager;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ThumbnailStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.gb.Pattern.lib.ConfirmPatternActivity;
import com.gb.Pattern.lib.PatternView;
import com.gb.Pattern.simple.util.PatternLockUtils;
import com.gb.Pattern.simple.app.SetPatternActivity2;
import com.gb.atnfas.HideChats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lanvedor.plus.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConversationsFragmentTest {
    private static final String ANN = "15550100031@" + JidUtils.USER_SERVER;
    private static final String BOB = "15550100032@" + JidUtils.USER_SERVER;
    private static final String GROUP = "15550100033-1500000000@g.us";
    /**
     * Fixed once when the class loads, so every seeded time is relative to one instant: Ann at
     * NOW-3000, Bob at NOW-2000 and the group at NOW-1000.
     */
    private static final long NOW = System.currentTimeMillis();
    private ConversationsFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Includes the chat list, pending-message, leave and contact caches the list reads, so
        // each test starts from only the three chats seeded below.
        SingletonReset.reset(MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class,
                JidStore.class, ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class,
                SidecarStore.class, SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class,
                MissedCallLogStore.class, ContactStore.class, ChatRepository.class, ReceiptStore.class, ContactNames.class, AppConfig2.class,
                ChatListEditor.class, PendingMessagesStore.class, GroupLeaveManager.class, ChatMuteStore.class, UploadStatus.class, ContactCache.class);
        // The provider is registered under its authority so that contact lookups made by the list
        // reach it.
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        // Names are written through ContactStore so the rows show "Ann" and "Bob".
        name(ANN, "Ann");
        name(BOB, "Bob");
        MessageStore store = MessageStore.getInstance();
        store.addMessage(text(ANN, false, "hello", NOW - 3000L));
        store.addMessage(text(BOB, true, "see you", NOW - 2000L));
        GroupCreateMessage created = new GroupCreateMessage(new MessageKey(jid(GROUP), true, "g1"), NOW - 1000L, 11);
        // The group-create message's text becomes the group row's name, "Climbing".
        created.setText("Climbing");
        store.addMessage(created);

        // The chats tab of home; the mod's update check on start is switched off (it would go online).
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        openHome();
    }

    private void openHome() {
        openHome(null);
    }

    private void openHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // FragmentPagerAdapter tags page 0 of the pager as "android:switcher:<pager id>:0". A null
        // intent starts home plainly, while the pattern tests pass the intent the confirm screen
        // started.
        fragment = (ConversationsFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        list = fragment.listView;
        idle();
    }

    @Test
    public void chatListShowsStoredChatsNewestFirstAndOpensOne() {
        // Newest first: the group at NOW-1000, then Bob, then Ann, so Ann's row is position 2.
        assertEquals(List.of("Climbing", "Bob", "Ann"), names());
        View ann = row(2);
        assertEquals("hello", text(ann, R.id.conversations_row_message));
        // The date column shows the last message time formatted with FORMAT_SHOW_TIME.
        assertEquals(DateUtils.formatDateTime(fragment.getContext(), NOW - 3000L, DateUtils.FORMAT_SHOW_TIME), text(ann, R.id.conversations_row_date));
        // Ann's one incoming message shows a counter of "1"; Bob's chat holds only an own message,
        // so its counter is hidden.
        assertEquals("1", text(ann, R.id.conversations_row_message_count));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.conversations_row_message_count).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.conversations_row_message_count).getVisibility());

        list.performItemClick(ann, 2, list.getItemIdAtPosition(2));
        assertEquals(Conversation.class.getName(), shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // A new incoming message at NOW moves Ann to the top once the reload comes back, hence
        // waitFor rather than a single idle.
        MessageStore.getInstance().addMessage(text(ANN, false, "again", NOW));
        waitFor(() -> names().get(0).equals("Ann"));
    }

    @Test
    public void archivedChatLeavesTheListAndUndoBringsItBack() {
        // A long press on Ann's row starts action mode; archiving removes the row and sets the
        // chat's archived flag.
        select(2);
        action(R.id.menuitem_conversations_archive);
        waitFor(() -> !names().contains("Ann"));
        assertTrue(ChatStore.getInstance().get(jid(ANN)).archived);

        // The snackbar's action undoes the archive; after an idle the flag is cleared and the
        // original order returns.
        fragment.snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertFalse(ChatStore.getInstance().get(jid(ANN)).archived);
        assertEquals(List.of("Climbing", "Bob", "Ann"), names());
    }

    /** A chat hidden behind the pattern (set before) leaves the list; the hidden chats open with that pattern only. */
    @Test
    public void chatHiddenBehindThePatternOpensWithItOnly() {
        List<PatternView.Cell> pattern = List.of(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 0), PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1));
        // The pattern is stored first, so hiding goes straight to the confirm screen instead of
        // the setup flow in firstHideSetsThePatternFirst.
        PatternLockUtils.setPattern(pattern, RuntimeEnvironment.getApplication());
        select(2);
        action(R.id.menuitem_conversations_hide);
        ConfirmPatternActivity hide = draw(shadowOf(fragment.getActivity()).getNextStartedActivity(), pattern);
        // The right pattern makes the confirm screen start home again; reopening home with that
        // intent shows the list without Ann.
        openHome(shadowOf(hide).getNextStartedActivity());
        assertEquals(List.of("Climbing", "Bob"), names());

        android.support.v7.widget.Toolbar toolbar = fragment.getActivity().findViewById(R.id.toolbar);
        // The hidden-chats item asks for the pattern: a different pattern starts nothing and the
        // screen stays open, while the right one starts HideChats.
        toolbar.getMenu().performIdentifierAction(R.id.menuitem_conversations_hidden_chats, 0);
        Intent unlock = shadowOf(fragment.getActivity()).getNextStartedActivity();
        ConfirmPatternActivity wrong = draw(unlock, List.of(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 2)));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        Intent hidden = shadowOf(draw(unlock, pattern)).getNextStartedActivity();
        HideChats chats = Robolectric.buildActivity(HideChats.class, hidden).setup().get();
        // HideChats' first row opens Ann's chat, with the raw jid as the "jid" extra.
        chats.getListView().performItemClick(null, 0, 0);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(ANN, chat.getStringExtra("jid"));

        // In the hidden chat, a message picked in the mod's message viewer opens the chat at it, through the pattern.
        for (int i = 0; i < 30; i++) {
            // Thirty older messages with distinct times, and so distinct "m"+timestamp ids, put
            // "old 3" well before the chat's newest message.
            MessageStore.getInstance().addMessage(text(ANN, false, "old " + i, NOW - 100000L + i));
        }
        Conversation conversation = Robolectric.buildActivity(Conversation.class, chat).setup().get();
        // Menu item 12 starts ViewMessages, whose list adapter is set later, hence the wait.
        shadowOf(conversation).clickMenuItem(12);
        com.gb.atnfas.ViewMessages viewer = Robolectric.buildActivity(com.gb.atnfas.ViewMessages.class, shadowOf(conversation).getNextStartedActivity()).setup().get();
        ListView messages = viewer.findViewById(android.R.id.list);
        waitFor(() -> messages.getAdapter() != null);
        // The loop scans every row for "old 3" and clicks it. Because the chat is hidden, the
        // resulting intent goes through ConfirmPatternActivity, and after the pattern the chat
        // opens with that message as its first visible row.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            if ("old 3".equals(text(messages.getAdapter().getView(i, null, messages), R.id.tv_message))) {
                messages.performItemClick(null, i, i);
            }
        }
        Intent atMessage = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ConfirmPatternActivity.class.getName(), atMessage.getComponent().getClassName());
        Conversation opened = Robolectric.buildActivity(Conversation.class, shadowOf(draw(atMessage, pattern)).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("old 3", opened.adapter.getMessage(opened.listView.getFirstVisiblePosition()).getText());
    }

    /** The first time, hiding a chat sets the pattern (drawn twice), then takes it to hide the chat. */
    @Test
    public void firstHideSetsThePatternFirst() {
        // No pattern is stored, so the confirm screen starts SetPatternActivity2 for a result. The
        // pattern is drawn twice there, which finishes the setup, and its result code is fed back
        // before the same pattern is drawn on the confirm screen.
        List<PatternView.Cell> pattern = List.of(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2));
        select(2);
        action(R.id.menuitem_conversations_hide);
        ConfirmPatternActivity hide = Robolectric.buildActivity(ConfirmPatternActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult set = shadowOf(hide).getNextStartedActivityForResult();
        SetPatternActivity2 setup = draw(draw(Robolectric.buildActivity(SetPatternActivity2.class, set.intent).setup().get(), pattern), pattern);
        assertTrue(setup.isFinishing());
        shadowOf(hide).receiveResult(set.intent, shadowOf(setup).getResultCode(), null);
        openHome(shadowOf(draw(hide, pattern)).getNextStartedActivity());
        assertEquals(List.of("Climbing", "Bob"), names());
    }

    /** Opens the pattern screen of the intent and draws the pattern on its pad with one finger. */
    private static ConfirmPatternActivity draw(Intent intent, List<PatternView.Cell> pattern) {
        ConfirmPatternActivity screen = Robolectric.buildActivity(ConfirmPatternActivity.class, intent).setup().get();
        // The idle runs posted setup work on the new screen before any touch is sent.
        idle();
        return draw(screen, pattern);
    }

    private static <T extends android.app.Activity> T draw(T screen, List<PatternView.Cell> pattern) {
        // The pad is the second child of the content root's first child. Touches are sent straight
        // to its onTouchEvent.
        View pad = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // There are size+1 events: DOWN on the first cell, MOVE onto each following cell, then UP,
        // which repeats the last cell because of the min clamp. x and y are cell centres on a
        // 3-by-3 grid; for column 2 on a 300-pixel pad, x = 2.5*300/3 = 250. The loop index
        // doubles as the event time.
        for (int i = 0; i <= pattern.size(); i++) {
            PatternView.Cell cell = pattern.get(Math.min(i, pattern.size() - 1));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.onTouchEvent(MotionEvent.obtain(0, i, action, (cell.column + 0.5f) * pad.getWidth() / 3, (cell.row + 0.5f) * pad.getHeight() / 3, 0));
        }
        return screen;
    }

    @Test
    public void selectedChatsAreDeletedOnceConfirmed() {
        select(2);
        // With action mode on, clicking Bob's row adds it to the selection, so two chats are
        // selected.
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        action(R.id.menuitem_conversations_delete);
        // The dialog appears only after background work returns, so the test waits for it instead
        // of idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Bob's chat holds the user's own message that the server has not received.
        assertEquals("Delete 2 chats?\n1 unsent messages will be lost.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming removes both chats from the list and from ChatStore, leaving only the group.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Climbing"), names());
        assertNull(ChatStore.getInstance().get(jid(ANN)));
        assertNull(ChatStore.getInstance().get(jid(BOB)));
    }

    @Test
    public void groupIsLeftOnceConfirmedAndTheServerAnswers() throws Exception {
        // The connected app is reset and the config values are written before AppConfig2 yields
        // the own jid, which is then made a group participant with Ann.
        SingletonReset.resetConnectedApp();
        com.NorviLin.core.AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Jid me = AppConfig2.getInstance().getMeJid();
        GroupParticipantsStore.getInstance().addParticipants(jid(GROUP), List.of(me, jid(ANN)));
        // Port 0 lets the server pick a free port; the debug chat host points the client at it,
        // and home is reopened after that so the screen starts with this setup.
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(RuntimeEnvironment.getApplication()), "127.0.0.1:" + server.getPort());
        openHome();
        try {
            // Login must succeed before leaving, so the server can answer; membership then ends
            // and the row's progress view hides.
            assertTrue(MessagingClient.getInstance().login());
            leaveGroup();
            waitFor(() -> !GroupParticipantsStore.getInstance().isMember(jid(GROUP)));
            waitFor(() -> row(0).findViewById(R.id.conversations_row_progress).getVisibility() == View.GONE);
            assertFalse(GroupLeaveManager.getInstance().isLeaving(jid(GROUP)));

            // the left group's chat takes no input: the entry and Send say that the user is no longer a participant
            list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
            Conversation chat = Robolectric.buildActivity(Conversation.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
            android.widget.EditText entry = (android.widget.EditText) chat.findViewById(R.id.entry);
            String notParticipant = chat.getString(R.string.cannot_send_not_a_group_participant);
            assertEquals(false + " " + notParticipant, entry.isEnabled() + " " + entry.getHint());
            chat.findViewById(R.id.send).performClick();
            idle();
            assertEquals(notParticipant, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // and its last row is the notice that the user left
            com.NorviLin.conversationrow.ConversationRow notice = (com.NorviLin.conversationrow.ConversationRow)
                    chat.adapter.getView(chat.adapter.getCount() - 1, null, chat.listView);
            assertEquals(chat.getString(R.string.group_participant_left_you), ((android.widget.TextView) notice.getChildAt(1)).getText().toString());
        } finally {
            // The client disconnects and the server closes even when an assertion fails, so no
            // live connection reaches the next test.
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /** Offline the leave waits for the server, with the row busy. */
    @Test
    public void groupIsLeftOnceConfirmed() {
        // Without a login nothing answers the leave, so the row stays busy, the manager reports
        // the group as leaving, and exactly one leave is counted.
        leaveGroup();
        waitFor(() -> row(0).findViewById(R.id.conversations_row_progress).getVisibility() == View.VISIBLE);
        assertTrue(GroupLeaveManager.getInstance().isLeaving(jid(GROUP)));
        assertEquals(1, GroupLeaveManager.getInstance().leaveCount.get());
    }

    private void leaveGroup() {
        // Position 0 is the group, the newest chat; the exit item asks for confirmation with the
        // group name in quotes.
        select(0);
        action(R.id.menuitem_conversations_exit_group);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit \"Climbing\" group?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    private static void name(String raw, String name) {
        // The stored contact entry is edited and written back with update.
        ChatEntry2 entry = ContactStore.getInstance().getContact(jid(raw));
        entry.displayName = name;
        ContactStore.getInstance().update(entry);
    }

    private static TextMessage text(String raw, boolean fromMe, String text, long timestamp) {
        // The id is "m"+timestamp, so two messages with the same time, chat and direction would
        // share a key.
        TextMessage message = new TextMessage(new MessageKey(jid(raw), fromMe, "m" + timestamp), timestamp);
        message.setText(text);
        return message;
    }

    /** A long press on the row, then the action mode's item. */
    private void select(int position) {
        View row = row(position);
        // The long-click listener is called directly with the row view and its item id, instead of
        // by a simulated press.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    private void action(int itemId) {
        fragment.actionMode.getMenu().performIdentifierAction(itemId, 0);
    }

    private View row(int position) {
        idle();
        // ListView children cover only visible rows, so the child index is the position minus the
        // first visible one; a row that is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<String> names() {
        idle();
        List<String> names = new ArrayList<>();
        // Only visible children are read, so names() lists just the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.conversations_row_contact_name));
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until work on the background executor has come back and condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each of up to 500 rounds advances the looper 10 ms and sleeps 10 ms of real time so
        // background threads can post back, about 5 s in all; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
