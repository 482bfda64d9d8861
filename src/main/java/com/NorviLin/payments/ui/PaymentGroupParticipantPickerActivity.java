/*
 * Shows the members of one group, named by the "extra_jid" intent extra, as a list to pick a
 * payment recipient from, with a search box that narrows it. ParticipantLoadTask reads the group's
 * members in the background, turns each into a contact entry, drops repeats and the user's own
 * entry, sorts them and hands the list to ParticipantAdapter. Each query change starts a
 * ParticipantSearchTask over that loaded list, and the adapter switches to its result; a query
 * with no words restores the full list. Rows dim members whose country is unsupported or who are
 * blocked, and a long press on a blocked row offers to unblock them.
 */
package com.NorviLin.payments.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.BaseActivity;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.ContactNameView;
import com.NorviLin.ContactSortComparator;
import com.NorviLin.GroupMemberEntry;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.R;
import com.NorviLin.SearchToolbarHelper;
import com.NorviLin.TextEmojiLabel;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.payments.PaymentsManager;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.WordSplitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The search and load tasks are kept in fields so a new search, or teardown, can cancel the one
 * still running.
 */
public class PaymentGroupParticipantPickerActivity extends BaseActivity {

    public PaymentGroupParticipantPickerActivity() {
    }

    // A participant backed by a phone contact has a non-empty key.
    private static boolean hasPhoneContact(ChatEntry2 chatentry) {
        return chatentry.contactId != null;
    }

    // Cancels any running search and filters the participants by the current terms.
    private void startSearchTask() {
        // Cancelling first keeps an older, slower search from finishing after a newer one; a
        // cancelled AsyncTask does not run onPostExecute, so its results never reach the adapter.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new ParticipantSearchTask(searchTerms);
        taskRunner.executeTask(searchTask, new Void[0]);
    }

    public void onBackPressed() {
        // Back first closes an open search box and leaves the activity on screen; only the next
        // press leaves.
        if (searchHelper.isSearchOpen()) {
            searchHelper.closeSearch(true);
            return;
        } else {
            super.onBackPressed();
            return;
        }
    }

    public boolean onContextItemSelected(MenuItem menuitem) {
        ChatEntry2 chatentry = (ChatEntry2)listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo()).position);
        // Item id 0 is the only item onCreateContextMenu adds, the unblock entry, and it adds it
        // only for a blocked participant.
        if (chatentry != null && menuitem.getItemId() == 0) {
            blockManager.showUnblockDialog(this, false, Preconditions.checkNotNull(chatentry.userJid));
            return true;
        } else {
            return super.onContextItemSelected(menuitem);
        }
    }

    public void onCreate(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(-2147483648);
        super.onCreate(bundle);
        contactLoader = ContactLoaderFactory.getInstance().create(this);
        setContentView(R.layout.payment_group_participant_picker);
        // groupJid is read only by ParticipantLoadTask, which resolves it to the group whose
        // members are listed.
        groupJid = getIntent().getStringExtra("extra_jid");
        // The adapter starts from a copy of the still-empty participants list; the load task later
        // swaps in the filled one.
        adapter = new ParticipantAdapter(this, participants);
        listView = (ListView)findViewById(R.id.group_participant_picker_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ParticipantClickListener(this));
        registerForContextMenu(listView);
        // Contact changes only trigger a redraw of the rows; the listener is removed again in
        // onDestroy.
        contactChangeNotifier.addListener(contactChangeListener);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchHelper = new SearchToolbarHelper(this, locale, findViewById(R.id.search_holder), toolbar, new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextChange(String s)
            {
                // When the query splits into no words the terms become null, which
                // ParticipantSearchTask treats as showing every participant.
                searchTerms = WordSplitter.splitWords(s, locale);
                if (searchTerms.isEmpty())
                    searchTerms = null;
                startSearchTask();
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String s)
            {
                // Submitting adds nothing, since filtering already follows every text change.
                return false;
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(locale.getString(R.string.payments_pick_group_participant_activity_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Any running search is dropped before the load starts, because searches filter the list
        // the load is about to fill.
        if (searchTask != null)
        {
            searchTask.cancel(true);
            searchTask = null;
        }
        loadTask = new ParticipantLoadTask();
        taskRunner.executeTask(loadTask, new Void[0]);
        // The dialog stays up until ParticipantLoadTask.onPostExecute dismisses it.
        showProgressDialog(R.string.register_wait_message);
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        ChatEntry2 chatentry = (ChatEntry2)((ListView)view).getItemAtPosition(((AdapterView.AdapterContextMenuInfo)contextmenuinfo).position);
        // Only blocked participants get a menu item; for other rows the menu stays empty.
        if (chatentry != null && blockManager.isBlocked(chatentry.jid))
        {
            // Id 0 here is the id onContextItemSelected checks before opening the unblock dialog.
            contextmenu.add(0, 0, 0, locale.formatString(R.string.block_list_menu_unblock, new Object[] {
                contactNameFormatter.getDisplayName(chatentry)
            }));
            super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menuitem_search, 0, locale.getString(R.string.search)).setIcon(R.drawable.ic_action_search).setShowAsAction(10);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Releasing the avatar loader, unhooking the listener and cancelling both tasks stop
        // callbacks from reaching the adapter of a destroyed activity.
        contactLoader.release();
        contactChangeNotifier.removeListener(contactChangeListener);
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int i = menuitem.getItemId();
        // Every item reports itself handled by returning true, including one that neither branch
        // matches.
        if (i == R.id.menuitem_search)
            onSearchRequested();
        else
        if (i == android.R.id.home)
            finish();
        return true;
    }

    public boolean onSearchRequested() {
        searchHelper.openSearch();
        return false;
    }

    public final AppConfig2 blockListManager = AppConfig2.getInstance();
    public final ContactBlocker blockManager = ContactBlocker.getInstance();
    public final StringResources stringResolver = StringResources.getInstance();
    public final PaymentsManager paymentRecipientChecker = PaymentsManager.getInstance();
    public final ContactNames contactNameFormatter = ContactNames.getInstance();
    public final ContactStore contactStore = ContactStore.getInstance();
    /**
     * Group id from the launching intent; resolved only in the background load.
     */
    public String groupJid;
    public final GroupParticipantsStore groupParticipantsStore = GroupParticipantsStore.getInstance();
    /**
     * Full, sorted member list, filled by ParticipantLoadTask on a background thread and read by
     * every search; the adapter holds its own reference, which is either this list or a search
     * result.
     */
    public final ArrayList<ChatEntry2> participants = new ArrayList<>();
    private final AppInfo taskRunner = AppInfo.getInstance();
    public ContactLoaderFactory.AvatarLoader contactLoader;
    private final ContactChangeNotifier contactChangeNotifier = ContactChangeNotifier.instance;
    private final ContactChangeNotifier.ContactChangeListener contactChangeListener = new ContactChangeNotifier.ContactChangeListener() {

        @Override
        protected final void onContactsChanged(Collection<Jid> collection)
        {
            adapter.notifyDataSetChanged();
        }
    };

    public ParticipantAdapter adapter;
    private ListView listView;
    public ParticipantSearchTask searchTask;
    private SearchToolbarHelper searchHelper;
    /**
     * Words of the current query, or null when there are none; each search task takes a copy.
     */
    public ArrayList<String> searchTerms;
    private ParticipantLoadTask loadTask;

    /**
     * Keeps its own participants reference, separate from the activity field, so a search result
     * can be shown without touching the full list that searches run over.
     */
    final class ParticipantAdapter extends ArrayAdapter
    {
        private ChatEntry2 getParticipant(int i)
        {
            return participants.get(i);
        }

        public final void setParticipants(List<ChatEntry2> list)
        {
            // Replaces the reference rather than copying, so after loading the adapter and the
            // activity share one list.
            participants = list;
            notifyDataSetChanged();
        }

        public final int getCount()
        {
            // A null list shows as empty instead of failing.
            if (participants != null)
                return participants.size();
            else
                return 0;
        }

        public final Object getItem(int i)
        {
            return getParticipant(i);
        }

        public final View getView(int i, View view, ViewGroup viewgroup)
        {
            ParticipantViewHolder participantviewholder;
            // Rows are recycled: a new row gets a holder caching its child views in its tag, and a
            // reused row takes that holder back.
            if (view == null)
            {
                view = ViewInflater.inflate(locale, inflater, R.layout.group_chat_info_row, viewgroup, false);
                participantviewholder = new ParticipantViewHolder();
                participantviewholder.nameView = new ContactNameView(view, R.id.name);
                participantviewholder.avatarView = (ImageView)view.findViewById(R.id.avatar);
                participantviewholder.pushNameView = (TextEmojiLabel)view.findViewById(R.id.group_participant_picker_push_name);
                participantviewholder.statusView = (TextView)view.findViewById(R.id.status);
                view.setTag(participantviewholder);
            } else
            {
                participantviewholder = (ParticipantViewHolder)view.getTag();
            }
            // Every property is reset first because a recycled row may still show the dimming,
            // status and push name of the participant it held before.
            participantviewholder.nameView.setText(null);
            participantviewholder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.list_item_title));
            participantviewholder.nameView.setAlpha(1.0F);
            participantviewholder.pushNameView.setVisibility(View.GONE);
            participantviewholder.statusView.setVisibility(View.GONE);
            // Default status text; replaced below for participants backed by a phone contact.
            participantviewholder.statusView.setText(locale.getString(R.string.participant_cant_receive_payments));
            ChatEntry2 chatentry = Preconditions.checkNotNull(getParticipant(i));
            participantviewholder.participant = chatentry;
            participantviewholder.nameView.setContact(chatentry);
            // The transition name is the shared avatar prefix followed by the jid, so each row's
            // avatar gets its own name.
            ViewCompat.setTransitionName(participantviewholder.avatarView, (new StringBuilder()).append(stringResolver.resolveString(R.string.transition_avatar)).append(chatentry.jid).toString());
            contactLoader.loadAvatar(chatentry, participantviewholder.avatarView, true);
            participantviewholder.avatarView.setOnClickListener(new ParticipantAvatarClickListener(this, chatentry, participantviewholder));
            // Country support is checked before blocking, so a blocked member in an unsupported
            // country shows only the country message.
            if (!paymentRecipientChecker.isCountrySupported(chatentry.jidString))
            {
                participantviewholder.nameView.setAlpha(0.5F);
                participantviewholder.statusView.setVisibility(View.VISIBLE);
                if (hasPhoneContact(chatentry))
                    participantviewholder.statusView.setText(locale.getString(R.string.contact_cant_receive_payments));
            } else
            if (blockManager.isBlocked(chatentry.jid))
            {
                participantviewholder.nameView.setAlpha(0.5F);
                participantviewholder.statusView.setVisibility(View.VISIBLE);
                participantviewholder.statusView.setText(locale.getString(R.string.unblock_to_send_payments));
            }
            // The push name, prefixed with "~", shows only for members without a phone contact; a
            // pushName of "abc" displays as "~abc".
            if (chatentry.pushName != null && !hasPhoneContact(chatentry))
            {
                participantviewholder.pushNameView.setVisibility(View.VISIBLE);
                participantviewholder.pushNameView.setEmojiText((new StringBuilder()).append("~").append(chatentry.pushName).toString(), null);
            }
            return view;
        }

        private final LayoutInflater inflater;
        private List<ChatEntry2> participants;

        ParticipantAdapter(Context context, List<ChatEntry2> list)
        {
            super(context, R.layout.group_chat_info_row, list);
            inflater = LayoutInflater.from(context);
            participants = new ArrayList<>(list);
        }
    }

    /**
     * Caches one row's child views and the entry it shows; stored as the row view's tag.
     */
    static final class ParticipantViewHolder
    {

        public ParticipantViewHolder()
        {
        }

        TextEmojiLabel pushNameView;
        ContactNameView nameView;
        ImageView avatarView;
        TextView statusView;
        ChatEntry2 participant;
    }

    @SuppressLint("StaticFieldLeak")
    private final class ParticipantLoadTask extends AsyncTask {
        public ParticipantLoadTask() {
        }

        protected final Object doInBackground(Object[] aobj) {
            // Members come from the group store after resolving groupJid, and each member's jid is
            // looked up as a contact entry.
            Iterator iterator = groupParticipantsStore.getGroupParticipants(JidResolver.getInstance().resolve(groupJid)).getMembers().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                GroupMemberEntry groupmemberentry = (GroupMemberEntry)iterator.next();
                ChatEntry2 chatentry = contactStore.getContact(groupmemberentry.jid);
                // Entries already in the list are skipped, as is the user's own entry, so the user
                // is not offered as a recipient.
                if (!participants.contains(chatentry) && !blockListManager.isMe(chatentry.jid))
                    participants.add(chatentry);
            } while (true);
            // Sorting happens in the background, so the list handed to the adapter is already
            // ordered.
            Collections.sort(participants, new ContactSortComparator(blockListManager, contactNameFormatter));
            return null;
        }

        /**
         * Runs on the UI thread after the load: hides the dialog, shows the list and sets the
         * subtitle to the member count, so 5 members give the n_contacts plural for 5.
         */
        protected final void onPostExecute(Object obj) {
            dismissProgressDialog();
            adapter.setParticipants(participants);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setSubtitle(locale.getQuantityString(R.plurals.n_contacts, participants.size(), new Object[] {Integer.valueOf(participants.size())}));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private final class ParticipantSearchTask extends AsyncTask {
        private final ArrayList<String> searchTerms;

        ParticipantSearchTask(ArrayList<String> arraylist) {
            // A private copy means this task matches against the terms as they were when it
            // started.
            searchTerms = arraylist != null ? new ArrayList<>(arraylist) : null;
        }

        protected final Object doInBackground(Object[] aobj) {
            ArrayList arraylist = new ArrayList();
            HashSet hashset = new HashSet();
            // Null or empty terms return every participant, in the loaded sorted order.
            if (searchTerms != null && !searchTerms.isEmpty()) {
                for (Iterator iterator = participants.iterator(); iterator.hasNext(); ) {
                    ChatEntry2 chatentry = (ChatEntry2)iterator.next();
                    // A HashSet of jids keeps a participant out of the result a second time even
                    // if the list holds two entries with the same jid.
                    if (contactNameFormatter.matchesSearch(chatentry, searchTerms) && !hashset.contains(chatentry.jid)) {
                        arraylist.add(chatentry);
                        hashset.add(chatentry.jid);
                    }
                    // Checking cancellation per entry lets a superseded search stop early; its
                    // partial result is never shown because cancelled tasks skip onPostExecute.
                    if (isCancelled())
                        break;
                }

            } else {
                arraylist.addAll(participants);
            }
            return arraylist;
        }

        protected final void onPostExecute(Object obj) {
            List list = (List)obj;
            // Clearing the field marks no search as running, so the next startSearchTask has
            // nothing to cancel.
            searchTask = null;
            // The adapter now points at the filtered list, while participants keeps the full one
            // for the next search.
            adapter.setParticipants(list);
        }
    }

}
