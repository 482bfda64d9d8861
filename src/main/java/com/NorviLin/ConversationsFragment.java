/*
 * Builds the chat list screen from the chat and contact stores and keeps it current. onCreateView
 * wires up the list and its click listeners, and registers observers on the message store, the
 * chat editor, group leaves, mutes and contact changes; each observer leads back to reload, which
 * rebuilds the rows newest first and renumbers them. onDestroyView unregisters the same observers.
 * A long press starts an action mode whose state is actionMode plus selectedJids, shared with the
 * row listeners and bind. Bulk actions pass the selection to dialogs as raw jid strings through
 * prepareDialogArgs, and the dialogs read them back with dialogJids.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.Clock;
import com.NorviLin.core.NetworkStateManager;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatInfo;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.PendingMessagesStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.StanzaFactory;
import com.gb.Pattern.lib.ConfirmPatternActivity;
import com.gb.atnfas.GB;
import com.lanvedor.fieldstats.FieldStats;
import com.lanvedor.util.ActivityLauncher;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.KeyboardHelper;
import com.lanvedor.util.Log;
import com.lanvedor.util.StarredCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chats tab: every stored chat that is neither archived nor hidden, newest first, with its
 * name, last message, time and unread count. A tap opens the chat; a long press starts selecting
 * chats to archive (with undo), delete, mute or leave, each through its confirm dialog, or to hide
 * behind the mod's pattern (GB.v); the menu's hidden chats open through the pattern too.
 * Its listeners are helper classes of this package that take it in their constructors
 * (ConversationRowClickListener, ArchiveRowAnimationListener, FabResetSnackbarCallback and the like).
 */
public class ConversationsFragment extends Fragment {
    final PendingMessagesStore pendingMessages = PendingMessagesStore.getInstance();
    /** archiveManager, chatStore and chatStorage are the same editor under the names its callers use. */
    final ChatListEditor archiveManager = ChatListEditor.getInstance();
    final ChatListEditor chatStore = archiveManager;
    final ChatListEditor chatStorage = archiveManager;
    final ChatActionLog chatEvents = ChatActionLog.getInstance();
    final ChatActionLog actionLog = chatEvents;
    final NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
    final MessageWorker toaster = MessageWorker.getInstance();
    final UploadStatus groupCreations = UploadStatus.getInstance();
    final UploadStatus groupCreationMessages = groupCreations;
    final MessageChannel connection = MessageChannel.getInstance();
    final MessageChannel idGenerator = connection;
    final StanzaFactory stanzaBuilder = StanzaFactory.getInstance();
    final AppInfo executor = AppInfo.getInstance();
    final ContactCache photoFiles = ContactCache.getInstance();
    final ContactCache contactPhotos = photoFiles;
    final JidResolver jidResolver = JidResolver.getInstance();
    final Clock clock = Clock.getInstance();
    final MessageStore messageStore = MessageStore.getInstance();
    final FieldStats eventLogger = FieldStats.getInstance();
    final StringResources strings = StringResources.getInstance();
    final InviteLauncher launcher = new InviteLauncher(strings);
    final Search search = new Search();
    final Keyboard keyboard = new Keyboard();
    /**
     * Like reloadObserver, it posts reload through toaster instead of calling it directly.
     */
    final GroupListener groupListener = group -> toaster.post(this::reload);
    private final ChatStore chats = ChatStore.getInstance();
    private final ContactStore contactStore = ContactStore.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();
    private final MentionFormatter mentionFormatter = MentionFormatter.getInstance();
    private final GroupLeaveManager groupLeaves = GroupLeaveManager.getInstance();
    private final ChatMuteStore mutes = ChatMuteStore.getInstance();
    /**
     * One shared instance for every row's long-click and mention listeners, so they all reach this
     * fragment.
     */
    private final RowActions rowActions = new RowActions(this);
    /** Stores may change from any thread: the list reloads on the main thread. */
    private final Runnable reloadObserver = () -> toaster.post(this::reload);
    /** A contact's photo or name changed: the list shows it again. */
    private final ContactChangeNotifier.ContactChangeListener contactObserver = new ContactChangeNotifier.ContactChangeListener() {
        @Override
        protected void onContactChanged(Jid jid) {
            reloadObserver.run();
        }
    };
    /**
     * Set in onCreateView before the first reload, because bind loads every row's photo through
     * it.
     */
    private ContactLoaderFactory.AvatarLoader avatars;
    private final StoreListener storeListener = new StoreListener();
    /**
     * Rebuilt by reload; ChatListAdapter reads it by position, and each ChatRow's index mirrors
     * its place here.
     */
    private final List<ChatRow> rows = new ArrayList<>();
    final ChatListAdapter listAdapter = new ChatListAdapter();
    /**
     * Insertion-ordered, so the selection keeps its order when copied into dialog arguments and
     * archive lists; bind reads it to mark rows.
     */
    final Set<Jid> selectedJids = new LinkedHashSet<>();
    /**
     * Non-null exactly while a selection is active: showRowMenu sets it and
     * SelectionMode.onDestroyActionMode clears it. The row click listener checks it to choose
     * between toggling and opening.
     */
    ActionMode actionMode;
    /**
     * Replaced on every showSnackbar call.
     */
    Snackbar snackbar;
    /** The chat whose row is sliding out before it is archived. */
    Jid archivingJid;
    /** The chat list; i_4 is the same view. */
    ListView listView;
    ListView i_4;
    /** The Drive backup header and its views, set while a backup shows its progress. */
    View headerView;
    ImageView imageView;
    ProgressBar progressBar;
    TextView titleView;
    TextView subtitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversations, container, false);
        listView = i_4 = view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(R.id.conversations_empty));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ConversationRowClickListener(this));
        // Only rows that carry a ConversationRowTag handle a long press; the listener that bind
        // stored decides whether the press is consumed, and untagged views return false.
        listView.setOnItemLongClickListener((parent, row, position, id) -> row.getTag() instanceof ConversationRowTag
                && ((ConversationRowTag) row.getTag()).longClickListener.onLongClick(row));
        view.findViewById(R.id.conversations_invite).setOnClickListener(new ConversationsInviteClickListener(this));
        view.findViewById(R.id.conversations_start_chat).setOnClickListener(new StartChatClickListener(this));
        // Every register here has a matching unregister in onDestroyView, so adding an observer
        // means adding both calls.
        MessageStoreObservers.INSTANCE.register(storeListener);
        archiveManager.register(reloadObserver);
        groupLeaves.register(reloadObserver);
        mutes.register(reloadObserver);
        ContactChangeNotifier.instance.register(contactObserver);
        avatars = ContactLoaderFactory.getInstance().create(inflater.getContext());
        setHasOptionsMenu(true);
        // The first load runs here, after listView is set, because reload returns early while it
        // is null.
        reload();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.menuitem_conversations_hidden_chats, 0, R.string.gb_hidden_chats);
    }

    /** The hidden chats list, once ConfirmPatternActivity has the pattern ("r"). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menuitem_conversations_hidden_chats) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(getContext(), ConfirmPatternActivity.class).putExtra("r", true));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is also rebuilt on every resume, so the choice between today's time and a date
        // follows the current clock.
        reload();
    }

    @Override
    public void onDestroyView() {
        MessageStoreObservers.INSTANCE.unregister(storeListener);
        archiveManager.unregister(reloadObserver);
        groupLeaves.unregister(reloadObserver);
        mutes.unregister(reloadObserver);
        ContactChangeNotifier.instance.unregister(contactObserver);
        // Finishing an open action mode here lets its destroy callback clear actionMode and
        // selectedJids along with the view.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    /** Reads the chat list again from the chat store. */
    void reload() {
        // Observers can call this before the view exists; until listView is set there is nothing
        // to refresh.
        if (listView == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so ChatRow objects and their indexes never
        // outlive one reload.
        rows.clear();
        for (Map.Entry<Jid, ChatInfo> entry : chats.entries()) {
            ChatInfo chat = entry.getValue();
            ChatEntry2 contact = contactStore.getContact(chat.jid);
            // A chat is skipped when it is archived, when it has no contact entry or its contact
            // is hidden, or when GB.getJidStatus gives 1 for its raw jid.
            if (chat.archived || contact == null || contact.hidden || GB.getJidStatus(chat.jid.raw) == 1) {
                continue;
            }
            rows.add(new ChatRow(chat, contact));
        }
        // Sorts by descending sortTimestamp: for rows stamped 500 and 900, the comparator puts 900
        // first. Long.compare avoids the overflow that subtracting and casting to int could hit.
        Collections.sort(rows, (first, second) -> Long.compare(second.chat.sortTimestamp, first.chat.sortTimestamp));
        for (int i = 0; i < rows.size(); i++) {
            // index lets archiveRow and the animation find a chat's adapter position without
            // searching the adapter.
            rows.get(i).index = i;
        }
        listAdapter.notifyDataSetChanged();
    }

    /** The chat's last message, read from the message store the first time it is shown. */
    private Message2 lastMessage(ChatInfo chat) {
        // Row ids of 1 or below are treated as having no message. A loaded message is kept on the
        // ChatInfo, so the store is read only while lastMessage is still null.
        if (chat.lastMessage == null && chat.lastMessageRowId > 1L) {
            chat.lastMessage = messageStore.getMessageById(chat.lastMessageRowId);
        }
        return chat.lastMessage;
    }

    private CharSequence preview(Message2 message) {
        String text = message.getText();
        if (message.mediaType == 0) {
            // Plain text (media type 0) gets mention spans, and a null text becomes the empty
            // string first.
            return mentionFormatter.applyMentions(getContext(), text == null ? "" : text, message.mentionedJids, new MentionSpanListener(rowActions));
        }
        // Photos and videos show their caption.
        if (!TextUtils.isEmpty(text) && (message.mediaType == 1 || message.mediaType == 3)) {
            return text;
        }
        // Every other case, including photos and videos without a caption, shows the label that
        // mediaLabel picks for the type.
        return strings.getString(mediaLabel(message.mediaType));
    }

    private static int mediaLabel(byte mediaType) {
        // Types 4 and 14 share the contact label; any type not listed falls back to the unknown
        // label.
        switch (mediaType) {
            case 1:
                return R.string.conversations_most_recent_image;
            case 2:
                return R.string.conversations_most_recent_voice;
            case 3:
                return R.string.conversations_most_recent_video;
            case 4:
            case 14:
                return R.string.conversations_most_recent_contact;
            case 5:
                return R.string.conversations_most_recent_location;
            case 9:
                return R.string.conversations_most_recent_document;
            case 13:
                return R.string.conversations_most_recent_gif;
            case 16:
                return R.string.conversations_most_recent_live_location;
            case 20:
                return R.string.conversations_most_recent_sticker;
            default:
                return R.string.conversations_most_recent_unknown;
        }
    }

    /** The time of a message from today (by the app's clock), else its date. */
    private String formatTime(long timestamp) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(clock.now());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        // Same day means the same year and day of year in the default time zone. For example,
        // 23:50 yesterday shows a numeric date, while 00:10 today shows only the time.
        boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        int flags = isToday ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(getContext(), timestamp, flags);
    }

    private void bind(ConversationRowTag tag, ChatRow row) {
        Jid jid = row.getJid();
        // A group shows its subject when one is set. Otherwise, and for contacts, it shows the
        // display name, and the jid's user part if that is null too.
        String name = row.contact.isGroup() && row.chat.subject != null ? row.chat.subject : contactNames.getDisplayName(row.contact);
        tag.nameView.setText(name != null ? name : jid.user);
        // The default avatar is set first so a recycled view does not keep the previous chat's
        // photo while this one loads.
        tag.photoView.setImageResource(R.drawable.avatar_contact);
        avatars.load(row.contact, tag.photoView, true);
        Message2 last = lastMessage(row.chat);
        tag.dateView.setText(last == null ? "" : formatTime(last.timestamp));
        tag.messageView.setText(last == null ? "" : preview(last));
        int unread = row.chat.unseenMessageCount;
        tag.countView.setText(String.valueOf(unread));
        tag.countView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        tag.mutedView.setVisibility(mutes.isMuted(jid) ? View.VISIBLE : View.GONE);
        // The progress view also makes ConversationRowClickListener ignore taps, so a chat being
        // left or a group being created cannot be opened or retried in the meantime.
        tag.progressView.setVisibility(groupLeaves.isLeaving(jid) || groupCreations.isInProgress(jid) ? View.VISIBLE : View.GONE);
        // Selection marks are recomputed from selectedJids on every bind, because recycled views
        // would otherwise carry them over to other chats.
        boolean selected = selectedJids.contains(jid);
        tag.selectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
        tag.contentView.setActivated(selected);
        // A fresh long-click listener is made on each bind, tied to this row's jid, because the
        // recycled view may now show a different chat.
        tag.longClickListener = new ConversationLongClickListener2(rowActions, jid, row);
    }

    /** A long press: starts selecting chats with this one, or adds it to the selection. */
    void showRowMenu(Jid jid, long chatId, int index) {
        Log.i("conversations/row-menu " + jid + " chat=" + chatId + " pos=" + index);
        // The first long press starts the action mode; later ones only change the selection.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionMode());
        }
        // When the row is on screen its views are toggled directly, so a long press on an already
        // selected chat deselects it. Otherwise the jid is only added and the menu refreshed, and
        // bind marks it when it scrolls into view.
        View row = rowView(index);
        if (row != null && row.getTag() instanceof ConversationRowTag) {
            ConversationRowTag tag = (ConversationRowTag) row.getTag();
            toggleSelection(jid, tag.selectionView, tag.contentView);
        } else {
            selectedJids.add(jid);
            actionMode.invalidate();
        }
    }

    /** The shown view of the chat at this adapter position, or null when it is scrolled away. */
    private View rowView(int position) {
        // Child views exist only for visible rows. For example, with one header and first visible
        // position 3, adapter position 5 is child 5 + 1 - 3 = 3; an index out of range gives null.
        return listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
    }

    void toggleSelection(Jid jid, View selectionView, View contentView) {
        // remove returns true when the jid was selected, so selected holds the new state: a
        // selected chat is removed and an unselected one is added.
        boolean selected = !selectedJids.remove(jid);
        if (selected) {
            selectedJids.add(jid);
        }
        selectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
        contentView.setActivated(selected);
        // Without an action mode only the row's views change.
        if (actionMode == null) {
            return;
        }
        // Deselecting the last chat ends the mode. Otherwise invalidate reruns
        // onPrepareActionMode, which updates the count in the title and the exit item.
        if (selectedJids.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.invalidate();
        }
    }

    /** Ends selecting, once the selection has been acted on. */
    void finishSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /** Archives the selection: one chat slides out of the list, several go at once; both can be undone. */
    private void archiveSelected() {
        // The selection is copied before finishSelection, because ending the mode clears
        // selectedJids in onDestroyActionMode.
        List<Jid> jids = new ArrayList<>(selectedJids);
        finishSelection();
        if (jids.size() == 1) {
            archiveRow(jids.get(0));
            return;
        }
        // Each chat's sort timestamp is saved before archiving, or 0 when the store has no entry,
        // and the undo listener receives these with its own copy of the jid list.
        HashMap<Jid, Long> timestamps = new HashMap<>();
        for (Jid jid : jids) {
            ChatInfo chat = chats.get(jid);
            timestamps.put(jid, chat == null ? 0L : chat.sortTimestamp);
            archiveManager.setArchived(jid, true);
            chatEvents.record(3, jid, 0L, 0);
        }
        // The snackbar text uses the plural resource with the count; for example, 3 chats fills 3
        // into the matching plural form.
        showSnackbar(strings.getQuantityString(R.plurals.chats_archived, jids.size(), jids.size()), strings.getString(R.string.undo),
                new ChatSelectionClickListener(new ChatActions(this), new ArrayList<>(jids), timestamps));
    }

    private void archiveRow(Jid jid) {
        // The position stays -1 when no current row matches the jid, which sends archiving
        // straight to the listener's end handler without an animation.
        int position = -1;
        for (ChatRow row : rows) {
            if (row.getJid().equals(jid)) {
                position = row.index;
            }
        }
        // archivingJid names the chat while its row slides out; the listener receives the row's
        // position for the later steps.
        archivingJid = jid;
        ArchiveRowAnimationListener archiveListener = new ArchiveRowAnimationListener(this, position);
        View row = rowView(position);
        if (position < 0 || row == null) {
            // When there is no visible row to animate, the end handler runs at once with a null
            // animation, so archiving never waits on the screen.
            archiveListener.onAnimationEnd(null);
            return;
        }
        // The slide-out runs on the row view, and the listener's onAnimationEnd continues once it
        // finishes.
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
        slideOut.setAnimationListener(archiveListener);
        row.startAnimation(slideOut);
    }

    /** After a row above the visible ones left the list, keeps the same rows in view. */
    void adjustScroll(int position) {
        int first = listView.getFirstVisiblePosition();
        // Only a removed row above the first visible item shifts the rest up. For example, with
        // one header, first visible 6 and removed position 2, 2 + 1 < 6, so the list moves to 5 at
        // the old top offset and the same chats stay in place.
        if (position >= 0 && position + listView.getHeaderViewsCount() < first) {
            View top = listView.getChildAt(0);
            listView.setSelectionFromTop(first - 1, top == null ? 0 : top.getTop());
        }
    }

    /** ConfirmPatternActivity hides the selected chats ("array") once the pattern is drawn. */
    private void hideSelected() {
        // The selection is read into raw strings before finishSelection clears it, since the extra
        // carries a string list.
        ArrayList<String> jids = new ArrayList<>();
        for (Jid jid : selectedJids) {
            jids.add(jid.raw);
        }
        startActivity(new Intent(getContext(), ConfirmPatternActivity.class).putStringArrayListExtra("array", jids));
        finishSelection();
    }

    private void confirmDelete() {
        // StarredCheck gets its own copy of the selection and reports through
        // BulkDeleteStarredCheckCallback. The action mode stays open, and the delete dialog
        // finishes it after deleting.
        new StarredCheck(new ArrayList<>(selectedJids), new BulkDeleteStarredCheckCallback(new ConfirmCallback(this))).start();
    }

    /** Exits the selected groups: one through the exit dialog, several through the bulk one. */
    private void leaveSelected() {
        // A single chat gets the exit dialog that names it; any other count gets the bulk dialog.
        DialogFragment dialog = selectedJids.size() == 1 ? new ExitGroupDialogFragment() : new BulkLeaveGroupsDialogFragment();
        // The dialog arguments are built before finishSelection, which would otherwise empty
        // selectedJids.
        prepareDialogArgs(this, dialog).show(getFragmentManager(), null);
        finishSelection();
    }

    private void showSnackbar(String text, String action, View.OnClickListener undo) {
        snackbar = Snackbar.make(listView, text, Snackbar.LENGTH_LONG).setAction(action, undo);
        // The callback and the layout listener both get this fragment; the layout listener is
        // attached to the snackbar's own view tree.
        snackbar.addCallback(new FabResetSnackbarCallback(this, getActivity()));
        snackbar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new FabRaiseLayoutListener(this));
        snackbar.show();
    }

    static void showUndoSnackbar(ConversationsFragment fragment, String text, String action, Runnable undo) {
        // Adapts a Runnable undo to the click listener that showSnackbar takes.
        fragment.showSnackbar(text, action, view -> undo.run());
    }

    /** Gives the dialog the selected chats and this fragment as its target. */
    static DialogFragment prepareDialogArgs(ConversationsFragment fragment, DialogFragment dialog) {
        ArrayList<String> jids = new ArrayList<>();
        for (Jid jid : fragment.selectedJids) {
            jids.add(jid.raw);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("jids", jids);
        dialog.setArguments(args);
        // Setting the target fragment lets the dialog call back here, as
        // BulkDeleteConversationDialogFragment does with finishSelection.
        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

    /** Counts the selection's unsent messages in the background, then shows the delete dialog. */
    static void prepareDeleteDialog(ConversationsFragment fragment, BulkDeleteConversationDialogFragment dialog, boolean starred) {
        ((BaseActivity) fragment.getActivity()).showProgress(0, R.string.processing);
        // A progress indicator shows while BulkDeleteDialogTask runs on the fragment's executor;
        // the cast requires the activity to be a BaseActivity.
        new BulkDeleteDialogTask(fragment, dialog, starred).executeOnExecutor(fragment.executor);
    }

    static void updateTimestamp(ConversationsFragment fragment, Jid jid, long timestamp) {
        // reload orders rows by sortTimestamp, so the value written here decides where the chat
        // appears.
        fragment.archiveManager.setSortTimestamp(jid, timestamp);
    }

    /** The raw jids that prepareDialogArgs put in a dialog's arguments. */
    static List<Jid> dialogJids(DialogFragment dialog) {
        List<Jid> jids = new ArrayList<>();
        // Each raw string is resolved back to a Jid; the dialog's arguments must come from
        // prepareDialogArgs, which stores them under "jids".
        for (String raw : dialog.getArguments().getStringArrayList("jids")) {
            jids.add(JidResolver.getInstance().resolve(raw));
        }
        return jids;
    }

    /** The action mode of a selection: archive, delete, mute, hide, and exit when only groups are selected. */
    private final class SelectionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Archive and delete show as icons when there is room, and the rest go to the
            // overflow. Items are added once here, and onPrepareActionMode only adjusts their
            // visibility.
            menu.add(Menu.NONE, R.id.menuitem_conversations_archive, 0, R.string.archive_conversation).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, R.id.menuitem_conversations_delete, 1, R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, R.id.menuitem_conversations_mute, 2, R.string.mute_dialog_title);
            menu.add(Menu.NONE, R.id.menuitem_conversations_exit_group, 3, R.string.exit_group);
            menu.add(Menu.NONE, R.id.menuitem_conversations_hide, 4, R.string.gb_hide_chats);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // groups starts true only for a non-empty selection and stays true only if every jid
            // is a group. For example, two groups and one contact hide the exit item.
            boolean groups = !selectedJids.isEmpty();
            for (Jid jid : selectedJids) {
                groups &= JidUtils.isGroup(jid);
            }
            menu.findItem(R.id.menuitem_conversations_exit_group).setVisible(groups);
            mode.setTitle(String.valueOf(selectedJids.size()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menuitem_conversations_archive) {
                // Archive, hide and exit finish the mode themselves, delete leaves it to its
                // dialog, and mute finishes right after showing its dialog with a copy of the
                // selection.
                archiveSelected();
            } else if (id == R.id.menuitem_conversations_delete) {
                confirmDelete();
            } else if (id == R.id.menuitem_conversations_mute) {
                MuteDialogFragment.newInstance(new ArrayList<>(selectedJids)).show(getFragmentManager(), null);
                finishSelection();
            } else if (id == R.id.menuitem_conversations_exit_group) {
                leaveSelected();
            } else if (id == R.id.menuitem_conversations_hide) {
                hideSelected();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends: the selection state is cleared and every row is redrawn
            // without marks.
            actionMode = null;
            selectedJids.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    /** Refreshes the list when messages arrive or chats go. */
    private final class StoreListener extends MessageStoreListener {
        @Override
        public void onMessageAdded(Message2 message) {
            // Each message event rebuilds the whole list by calling reload directly; onChatRemoved
            // instead posts it.
            reload();
        }

        @Override
        public void onMessageChanged(Message2 message) {
            reload();
        }

        /** A message stored (and each status it reaches) moves its chat up the list. */
        @Override
        public void onMessageStatusSet(Message2 message, int value) {
            reload();
        }

        @Override
        public void onChatRemoved(Jid jid) {
            // Removing a chat posts the reload through toaster rather than running it in place.
            toaster.post(reloadObserver);
        }
    }

    final class ChatListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public ChatRow getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.get(position).chatId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled: the tag that holds the looked-up child views is created once per
            // inflated view and reused afterwards.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.conversations_row, parent, false);
            ConversationRowTag tag = (ConversationRowTag) view.getTag();
            if (tag == null) {
                tag = new ConversationRowTag(view);
                view.setTag(tag);
            }
            // The tag's row must be set here, because ConversationRowClickListener reads the jid
            // and the SearchRow type from it.
            tag.row = rows.get(position);
            bind(tag, rows.get(position));
            return view;
        }
    }

    /** A list row: a chat, or a message found by a search. */
    abstract static class Row {
        /**
         * ConversationRowClickListener treats SearchRow differently, sending its message's row id
         * and the query.
         */
        abstract Jid getJid();
    }

    static final class ChatRow extends Row {
        final ChatInfo chat;
        final ChatEntry2 contact;
        /** Stable per chat: the hash of its jid. */
        final long chatId;
        /**
         * The row's position in rows after the last reload's sort; only reload sets it.
         */
        int index;

        ChatRow(ChatInfo chat, ChatEntry2 contact) {
            this.chat = chat;
            this.contact = contact;
            this.chatId = chat.jid.hashCode();
        }

        @Override
        Jid getJid() {
            return chat.jid;
        }
    }

    static final class SearchRow extends Row {
        final Message2 message;

        SearchRow(Message2 message) {
            this.message = message;
        }

        @Override
        Jid getJid() {
            // The chat that the found message belongs to, taken from its key.
            return message.key.jid;
        }
    }

    /** The views of one row, kept as its tag. */
    static final class ConversationRowTag {
        Row row;
        final View selectionView;
        final View contentView;
        final View progressView;
        final TextView nameView;
        final TextView dateView;
        final TextView messageView;
        final TextView countView;
        final View mutedView;
        final ImageView photoView;
        /**
         * Replaced on every bind; the list's long-click handler passes presses on to it.
         */
        View.OnLongClickListener longClickListener;

        ConversationRowTag(View view) {
            selectionView = view.findViewById(R.id.conversations_row_selection);
            contentView = view.findViewById(R.id.conversations_row_content);
            progressView = view.findViewById(R.id.conversations_row_progress);
            nameView = view.findViewById(R.id.conversations_row_contact_name);
            dateView = view.findViewById(R.id.conversations_row_date);
            messageView = view.findViewById(R.id.conversations_row_message);
            countView = view.findViewById(R.id.conversations_row_message_count);
            mutedView = view.findViewById(R.id.conversations_row_muted);
            photoView = view.findViewById(R.id.conversations_row_photo);
        }
    }

    /** The chat list's search: the typed query and the chosen labels. */
    static final class Search {
        final Filter filter = new Filter();
    }

    static final class Filter {
        /**
         * Sent as the "query" extra when a search result is opened.
         */
        String query;
        private final List<String> labels = new ArrayList<>();

        boolean hasLabels() {
            return !labels.isEmpty();
        }

        List<String> getLabels() {
            // Returns the list itself; the click listener passes only its first entry on.
            return labels;
        }
    }

    final class Keyboard {
        void hideSoftInput(View view) {
            KeyboardHelper.getInstance().hideKeyboard(view);
        }
    }

    /** The fragment as the row listeners see it. */
    static final class RowActions {
        final ConversationsFragment fragment;

        RowActions(ConversationsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The fragment as the bulk-archive undo sees it. */
    static final class ChatActions {
        final ConversationsFragment fragment;

        ChatActions(ConversationsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The fragment as the Drive backup header's runnables see it. */
    static final class GdriveViews {
        final ConversationsFragment fragment;

        GdriveViews(ConversationsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The fragment as the delete's starred-message check reports to it. */
    static final class ConfirmCallback {
        final ConversationsFragment fragment;

        ConfirmCallback(ConversationsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Deletes the selected chats. Its arguments: the chats, unsentCount (their unsent messages) and
     * chatContainsStarredMessages, which adds the choice to keep starred messages.
     */
    public static class BulkDeleteConversationDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            List<Jid> jids = dialogJids(this);
            StringResources strings = StringResources.getInstance();
            String message = strings.getQuantityString(R.plurals.delete_chats_ask, jids.size(), jids.size());
            int unsent = args.getInt("unsentCount");
            if (unsent > 0) {
                message += "\n" + strings.getString(R.string.delete_chats_unsent, unsent);
            }
            // Positive delete passes true, which also removes starred messages. The neutral button
            // appears only when the selection has starred messages and passes false to keep them.
            // For example, 2 chats with 1 unsent message show the plural question plus the unsent
            // line.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.delete, (dialog, which) -> delete(jids, true))
                    .setNegativeButton(R.string.cancel, null);
            if (args.getBoolean("chatContainsStarredMessages")) {
                builder.setNeutralButton(R.string.delete_keep_starred, (dialog, which) -> delete(jids, false));
            }
            return builder.create();
        }

        private void delete(List<Jid> jids, boolean deleteStarred) {
            ChatListEditor editor = ChatListEditor.getInstance();
            // Each chat is deleted separately through the editor with the chosen flag; the target
            // fragment's selection then ends.
            for (Jid jid : jids) {
                editor.deleteChat(jid, deleteStarred);
            }
            ((ConversationsFragment) getTargetFragment()).finishSelection();
        }
    }

    /** What leaving groups needs: the network, the leave bookkeeping and the request sender. */
    public abstract static class GroupLeaveDialogFragment extends DialogFragment {
        final NetworkStateManager networkStatus = NetworkStateManager.getInstance();
        /** groupStore and sender are the same manager. */
        final GroupLeaveManager groupStore = GroupLeaveManager.getInstance();
        final GroupLeaveManager sender = groupStore;
        /**
         * This is the manager's own counter object, so leaves started from any of these dialogs
         * update the same count.
         */
        final AtomicInteger leaveCounter = groupStore.leaveCount;
        final AppInfo executor = AppInfo.getInstance();
        final MessageWorker toaster = MessageWorker.getInstance();
        final AppConfig2 account = AppConfig2.getInstance();
        /** The stanza ids of the requests. */
        final MessageChannel jobId = MessageChannel.getInstance();
    }

    /** Exits several groups, or mutes them instead. */
    public static class BulkLeaveGroupsDialogFragment extends GroupLeaveDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The neutral mute button gets its own copy of the list, separate from the one the
            // exit listener holds.
            List<Jid> groups = dialogJids(this);
            return new AlertDialog.Builder(requireContext())
                    .setMessage(StringResources.getInstance().getQuantityString(R.plurals.exit_groups_ask, groups.size(), groups.size()))
                    .setPositiveButton(R.string.exit, new BulkLeaveConfirmListener(this, groups))
                    .setNegativeButton(R.string.cancel, new BulkLeaveDismissListener(this))
                    .setNeutralButton(R.string.mute_instead, new BulkMuteConfirmListener(this, new ArrayList<>(groups)))
                    .create();
        }
    }

    /** Exits one group, or mutes it instead. */
    public static class ExitGroupDialogFragment extends GroupLeaveDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Jid jid = dialogJids(this).get(0);
            // The group entry comes from the chat repository, else from the contact store, and the
            // exit listener receives that entry.
            ChatEntry2 group = ChatRepository.getInstance().getChat(jid);
            if (group == null) {
                group = ContactStore.getInstance().getContact(jid);
            }
            String name = ContactNames.getInstance().getDisplayName(group);
            // The message falls back to the jid's user part when no display name exists.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.exit_group_dialog_title)
                    .setMessage(StringResources.getInstance().getString(R.string.exit_group_ask, name != null ? name : jid.user))
                    .setPositiveButton(R.string.exit, new ExitGroupConfirmListener(this, group))
                    .setNegativeButton(R.string.cancel, new ExitGroupDismissListener(this))
                    .setNeutralButton(R.string.mute_instead, new ExitGroupMuteConfirmListener(this, jid))
                    .create();
        }
    }
}
