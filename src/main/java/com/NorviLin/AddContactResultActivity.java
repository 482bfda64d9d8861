/*
 * Shows the details screen for a device address-book contact. It reads the contact from the "uri"
 * extra, picks a chat jid using the "jid" and "phone" extras, and fills in the title, a status
 * card, one row per distinct phone number, an optional business card and a list of groups shared
 * with the contact. onCreate builds the list with its header and footers, registers two observers,
 * then calls refreshContactInfo and updateBusinessCard. Each refresh cancels the previous
 * ContactPhotoTask and starts a new one, which loads the photo and common groups off the main
 * thread and posts them back. A self-repeating Runnable on a main-looper Handler keeps the
 * relative status time current, and onDestroy unregisters the observers and removes that Runnable.
 */
package com.NorviLin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import addressbook.contact.data.model.local.AddressBookContact;
import com.NorviLin.biz.BusinessProfileCard;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UnknownFormatConversionException;

/**
 * The static helpers take the activity as a parameter instead of using this. They, and the
 * listeners below, share contactJid, groupsAdapter, businessCard and chatStore, so changes to
 * those fields affect every path.
 */
public class AddContactResultActivity extends ChatInfoActivity {
    /**
     * Used only to adjust status timestamps before they are compared with the system clock in
     * computeRefreshDelay and updateRelativeTime.
     */
    private final Clock timeFormatter = Clock.getInstance();
    /**
     * Turns the "jid" extra and phone jid users into Jid values. A null result is treated
     * everywhere as having no known chat.
     */
    private final JidResolver jidStore = JidResolver.getInstance();
    private final AppConfig2 accountSettings = AppConfig2.getInstance();
    final CallManager experimentConfig = CallManager.getInstance();
    final MessageWorker globalUi = MessageWorker.getInstance();
    private final AppInfo asyncRunner = AppInfo.getInstance();
    /**
     * Source of ChatEntry2 records for a jid; the code null-checks the result of findContact
     * before using it.
     */
    public final ContactStore chatStore = ContactStore.getInstance();
    public final StatusFormatter statusFormatter = StatusFormatter.getInstance();
    private final AppConfig userAccount = AppConfig.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();
    final StringResources stringResolver = StringResources.getInstance();
    /**
     * contactsObserver is registered with this notifier in onCreate and unregistered in onDestroy.
     */
    private final ContactChangeNotifier contactsNotifier = ContactChangeNotifier.instance;

    /**
     * Reacts to app-level contact events. An event for the shown jid rebuilds the whole screen
     * through refreshContactInfo. An event for any other jid only patches matching entries in the
     * groups list.
     */
    private final ContactChangeNotifier.ContactChangeListener contactsObserver = new ContactChangeNotifier.ContactChangeListener() {
        @Override
        public final void onContactsChanged() {
            Log.i("add-contact/contacts-changed");
            refreshContactInfo(AddContactResultActivity.this);
        }

        @Override
        protected final void onContactUpdated(Jid jid) {
            // The shown contact itself changed, so everything is rebuilt. Any other jid may be one
            // of the listed groups.
            if (jid.equals(AddContactResultActivity.this.contactJid)) {
                AddContactResultActivity.refreshContactInfo(AddContactResultActivity.this);
                return;
            }
            ChatEntry2 entry = AddContactResultActivity.this.chatStore.getContact(jid);
            ChatEntry2.EntryUpdate update = new ChatEntry2.EntryUpdate(entry);
            ContactInfo.GroupsAdapter adapter = AddContactResultActivity.this.groupsAdapter;
            // groupsAdapter is null until onCreate creates it. notifyDataSetChanged runs only when
            // applyEntryUpdate returns true, so jids not in the list cause no redraw.
            if (adapter != null && ChatEntry2.applyEntryUpdate(adapter.groups, update)) {
                AddContactResultActivity.this.groupsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onBusinessProfileChanged(Jid jid) {
            // businessCard is only inflated once the contact is seen as a business, so earlier
            // events are ignored. Both false flags are passed straight on to
            // BusinessProfileCard.bind.
            if (jid.equals(AddContactResultActivity.this.contactJid) && AddContactResultActivity.this.businessCard != null) {
                AddContactResultActivity.this.updateBusinessCard(false, false);
            }
        }

        @Override
        public final void onContactDetailsChanged(Jid jid) {
            // Mirrors onContactUpdated: other jids patch the groups list, and the shown jid
            // triggers a full refresh.
            if (!jid.equals(AddContactResultActivity.this.contactJid)) {
                ChatEntry2 entry = AddContactResultActivity.this.chatStore.getContact(jid);
                ChatEntry2.DetailsUpdate update = new ChatEntry2.DetailsUpdate(entry);
                ContactInfo.GroupsAdapter adapter = AddContactResultActivity.this.groupsAdapter;
                if (adapter != null && ChatEntry2.applyDetailsUpdate(adapter.groups, update)) {
                    AddContactResultActivity.this.groupsAdapter.notifyDataSetChanged();
                }
            } else {
                AddContactResultActivity.refreshContactInfo(AddContactResultActivity.this);
            }
        }

        @Override
        public final void onStatusChanged(Jid jid) {
            // Only the status line under the title is updated here; the status card below is
            // rebuilt by refreshContactInfo.
            if (jid.equals(AddContactResultActivity.this.contactJid)) {
                ChatEntry2 entry = AddContactResultActivity.this.chatStore.getContact(jid);
                TextView textView = (TextView) AddContactResultActivity.this.findViewById(R.id.conversation_contact_status);
                String statusText = AddContactResultActivity.this.statusFormatter.getStatusText(entry);
                textView.setText(statusText);
                // 8 is View.GONE and 0 is View.VISIBLE, so an empty status hides the line instead
                // of leaving a blank gap.
                textView.setVisibility(TextUtils.isEmpty(statusText) ? 8 : 0);
            }
        }
    };

    /**
     * Watches the address-book row at contactUri. With a null Handler, onChange runs on whichever
     * thread delivers it, so the work is handed to a ContentChangeRunnable posted through
     * globalUi.
     */
    private final ContentObserver contactObserver = new ContentObserver(null) {
        @Override
        public final void onChange(boolean z) {
            super.onChange(z);
            Log.i("add-contact/content-changed");
            AddContactResultActivity.this.globalUi.post(new ContentChangeRunnable(AddContactResultActivity.this));
        }
    };

    /**
     * Main-looper handler that carries refreshTicker. onDestroy removes pending ticks so none fire
     * after the activity is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself: each run updates the status time text and posts again with the delay
     * from computeRefreshDelay. For example, a status set 20 seconds ago is refreshed every 500
     * ms.
     */
    private final Runnable refreshTicker = new Runnable() {
        @Override
        public final void run() {
            AddContactResultActivity.updateRelativeTime(AddContactResultActivity.this);
            AddContactResultActivity.this.mainHandler.postDelayed(this, AddContactResultActivity.computeRefreshDelay(AddContactResultActivity.this));
        }
    };

    // Shows the loaded photo, or the default avatar when there is none.
    static void showPhoto(AddContactResultActivity activity, Bitmap bitmap) {
        // A missing photo falls back to a drawable. isServerPsa picks the PSA avatar, and a null
        // contactJid gets the ordinary contact avatar with the same color.
        if (bitmap != null) {
            activity.setPhoto(bitmap);
            return;
        }
        activity.setPhotoAndColor(activity.contactJid != null && activity.contactJid.isServerPsa() ? R.drawable.avatar_server_psa_large
                : R.drawable.avatar_contact_large, R.color.avatar_contact_large);
    }

    /**
     * Background job started by refreshContactInfo. It first posts a photo, then the list of
     * groups that contain both the contact and the current user. Results go back through
     * MessageWorker runnables, and each stage checks isCancelled, so a task cancelled by a newer
     * refresh stops early.
     */
    static final class ContactPhotoTask extends AsyncTask<Object, Void, Object> {
        /**
         * A weak reference, so a running task does not by itself keep a destroyed activity in
         * memory.
         */
        final WeakReference<AddContactResultActivity> activityRef;
        private final MessageWorker mainThread;
        private final AppConfig2 presenceTracker;
        private final ContactLoaderFactory avatarLoader;
        private final ContactStore photoChatStore;
        private final AppConfig accountInfo;
        private final GroupParticipantsStore jidGroupIndex;
        private final Jid contactJid;
        private final Uri photoUri;

        /**
         * The singletons are fetched here on the calling thread, before doInBackground starts.
         */
        ContactPhotoTask(AddContactResultActivity addContactResultActivity, Jid jid, Uri uri) {
            this.mainThread = MessageWorker.getInstance();
            this.presenceTracker = AppConfig2.getInstance();
            this.avatarLoader = ContactLoaderFactory.getInstance();
            this.photoChatStore = ContactStore.getInstance();
            this.accountInfo = AppConfig.getInstance();
            this.jidGroupIndex = GroupParticipantsStore.getInstance();
            this.activityRef = new WeakReference<>(addContactResultActivity);
            this.contactJid = jid;
            this.photoUri = uri;
        }

        /**
         * A task cancelled before this point posts nothing, so a superseded refresh does not
         * deliver its bitmap.
         */
        private void postBitmap(Bitmap bitmap) {
            if (!isCancelled()) {
                this.mainThread.post(new PhotoLoadedRunnable(this, bitmap));
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            ChatEntry2 contact;
            if (!isCancelled()) {
                // Server PSA jids skip every lookup and post a null bitmap.
                if (this.contactJid == null || !this.contactJid.isServerPsa()) {
                    if (this.contactJid == null) {
                        contact = null;
                    } else {
                        contact = this.photoChatStore.findContact(this.contactJid);
                    }
                    // A known chat contact is marked photoRequested and loaded through
                    // avatarLoader. Otherwise the address-book photo for photoUri is read
                    // directly.
                    if (contact != null) {
                        contact.photoRequested = true;
                        postBitmap(this.avatarLoader.loadBitmap(contact, 640, 0.0f, false));
                    } else {
                        // lookupContact returns null when the address-book entry can no longer be
                        // found; then a null bitmap is posted.
                        Uri lookupContact = ContactsContract.Contacts.lookupContact(this.accountInfo.getContentResolver(), this.photoUri);
                        Bitmap bitmap = null;
                        if (lookupContact != null) {
                            // true asks for the high-resolution photo. A null stream means the
                            // contact has no photo, and an IOException leaves the bitmap as
                            // decoded so far.
                            try (InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(this.accountInfo.getContentResolver(), lookupContact, true)) {
                                if (photoStream != null) {
                                    bitmap = BitmapFactory.decodeStream(photoStream);
                                }
                            } catch (IOException e) {
                                // keep whatever photo was read; none if the stream could not be opened
                            }
                        }
                        postBitmap(bitmap);
                    }
                } else {
                    postBitmap(null);
                }
            }
            // Second stage: scan every stored contact for groups shared with the user. The loop
            // exits as soon as the task is cancelled.
            if (!isCancelled()) {
                ArrayList commonGroups = new ArrayList();
                // With no jid, the list stays empty but is still posted.
                if (this.contactJid != null) {
                    for (ChatEntry2 entry : this.photoChatStore.contactsDb.getAllContacts()) {
                        if (isCancelled()) {
                            break;
                        }
                        // Only named, non-broadcast group entries that have a raw jid are
                        // considered.
                        if (entry.isGroup() && entry.rawJid != null && !JidUtils.isBroadcast(entry.rawJid) && entry.displayName != null) {
                            Collection<Jid> participants = this.jidGroupIndex.getParticipants(Preconditions.checkNotNull(entry.jid)).getJids();
                            // A group qualifies only when its participants include both the shown
                            // jid and the user's own jid from getMyJid.
                            if (participants.contains(this.contactJid) && participants.contains(Preconditions.checkNotNull(this.presenceTracker.getMyJid()))) {
                                commonGroups.add(entry);
                            }
                        }
                    }
                }
                if (!isCancelled()) {
                    this.mainThread.post(new GroupsLoadedRunnable(this, commonGroups));
                }
            }
            return null;
        }

        /**
         * Intentionally empty: both results are posted from doInBackground through mainThread, not
         * delivered here.
         */
        @Override
        public final void onPostExecute(Object obj) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // contactUri must be set before the observer is registered and before refreshContactInfo
        // loads the contact.
        this.contactUri = (Uri) getIntent().getParcelableExtra("uri");
        // May resolve to null. refreshContactInfo resolves it again and may replace it based on
        // the phone numbers.
        this.contactJid = this.jidStore.resolve(getIntent().getStringExtra("jid"));
        getContentResolver().registerContentObserver(this.contactUri, false, this.contactObserver);
        // Handed to the groups adapter and released in onDestroy.
        this.contactListener = ContactLoaderFactory.getInstance().createLoader(this);
        this.chatInfoLayout = (ChatInfoLayout) ViewInflater.inflate(this.stringResolver, getLayoutInflater(), R.layout.contact_info, null, false);
        setContentView(this.chatInfoLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.collapseActionView();
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(new MirroredDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_back_shadow)));
        ListView listView = getContentListView();
        View header = ViewInflater.inflate(this.stringResolver, getLayoutInflater(), R.layout.activity_add_contact_result_header, listView, false);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the decorative
        // header.
        ViewCompat.setImportantForAccessibility(header, 2);
        // false makes the header unselectable, so GroupClickListener only receives clicks on real
        // rows.
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(new GroupClickListener(this));
        this.chatInfoLayout.setup();
        // The second width passed to setActionWidths is the measured text of the edit menu title
        // plus the toolbar's start and end padding.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_menu_material));
        this.chatInfoLayout.setActionWidths(getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material), ((int) textPaint.measureText(this.stringResolver.getString(R.string.edit_contact_in_address_book))) + getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_padding_end_material) + getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_padding_start_material));
        View footer = ViewInflater.inflate(this.stringResolver, getLayoutInflater(), R.layout.activity_add_contact_result_footer, listView, false);
        listView.addFooterView(footer, null, false);
        // An empty footer padded to the full display height lets the list scroll its last rows up
        // to the top. For example, on a display 1920 pixels tall the bottom padding is 1920.
        View linearLayout = new LinearLayout(this);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        linearLayout.setPadding(0, 0, 0, point.y);
        listView.addFooterView(linearLayout, null, false);
        this.pictureView = (ImageView) findViewById(R.id.picture);
        this.statusCard = findViewById(R.id.status_card);
        // The adapter must exist before updateGroups, attachList and the listener registration
        // below, all of which read it.
        this.groupsAdapter = new ContactInfo.GroupsAdapter(this, this.asyncRunner, this.contactNames, this.stringResolver, this.stringLookup, this.contactListener);
        this.groupsAdapter.embedded = true;
        listView.setAdapter(this.groupsAdapter);
        // Applies the groups card visibility rules once, before the background task delivers any
        // list.
        updateGroups(this, null);
        this.chatInfoLayout.attachList(header, footer, linearLayout, this.groupsAdapter);
        // Registered only after the adapter and views exist, because its callbacks read
        // groupsAdapter and look up views.
        this.contactsNotifier.register(this.contactsObserver);
        refreshContactInfo(this);
        // The first flag is true here; the second is true only when the activity is recreated from
        // saved state.
        updateBusinessCard(true, bundle != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one checked in onOptionsItemSelected. Show-as-action 2 is
        // SHOW_AS_ACTION_ALWAYS, which keeps it in the toolbar.
        menu.add(0, 1, 0, this.stringResolver.getString(R.string.edit_contact_in_address_book)).setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate. Removing refreshTicker stops the handler from
        // holding the activity through pending posts.
        getContentResolver().unregisterContentObserver(this.contactObserver);
        this.contactsNotifier.unregister(this.contactsObserver);
        this.contactListener.release();
        this.mainHandler.removeCallbacks(this.refreshTicker);
        // Clearing the drawable drops the image view's reference to the loaded bitmap.
        this.pictureView.setImageDrawable(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 1) {
            try {
                // Opens the system editor for the same uri with request code 1. When no app
                // handles the edit action, a toast is shown instead of letting the exception
                // escape.
                startActivityForResult(new Intent("android.intent.action.EDIT", (Uri) getIntent().getParcelableExtra("uri")), 1);
            } catch (ActivityNotFoundException e) {
                Log.e("app/start-activity ", e);
                this.globalUi.showToast(R.string.activity_not_found, 0);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Replaces the adapter's groups. The groups card and its bottom shadow are shown only when the
     * adapter has rows. The count label uses the locale's number format, so 12 groups may appear
     * with local digits.
     */
    public static void updateGroups(AddContactResultActivity addContactResultActivity, List list) {
        addContactResultActivity.groupsAdapter.setGroups(list);
        if (addContactResultActivity.groupsAdapter.getCount() == 0) {
            addContactResultActivity.findViewById(R.id.groups_card).setVisibility(View.GONE);
            addContactResultActivity.findViewById(R.id.list_bottom_shadow).setVisibility(View.GONE);
            return;
        }
        addContactResultActivity.findViewById(R.id.groups_card).setVisibility(View.VISIBLE);
        addContactResultActivity.findViewById(R.id.list_bottom_shadow).setVisibility(View.VISIBLE);
        ((TextView) addContactResultActivity.findViewById(R.id.groups_info)).setText(addContactResultActivity.stringResolver.getNumberFormat().format(addContactResultActivity.groupsAdapter.groups.size()));
    }

    /**
     * Rebuilds everything that depends on the address-book row: the title, the chosen jid, the
     * status card, the phone rows and a fresh photo task. It runs from onCreate and from
     * contactsObserver, so it must tolerate repeats; it empties the phone container and cancels
     * the previous task before rebuilding.
     */
    public static void refreshContactInfo(AddContactResultActivity addContactResultActivity) {
        ChatEntry2 contact;
        Log.i("add-contact/update uri:" + addContactResultActivity.contactUri);
        AddressBookContact addressBookContact = AddressBookContact.load(addContactResultActivity, addContactResultActivity.chatStore, addContactResultActivity.userAccount, addContactResultActivity.stringResolver, addContactResultActivity.contactUri);
        // A null contactId means the address-book row was deleted, so the screen closes and
        // nothing else is updated.
        if (addressBookContact.contactId == null) {
            Log.i("add-contact/update/deleted");
            addContactResultActivity.finish();
            return;
        }
        addContactResultActivity.chatInfoLayout.setTitleText(addressBookContact.name.displayName);
        String stringExtra = addContactResultActivity.getIntent().getStringExtra("phone");
        // The jid is resolved again from the intent on every call, so a jid picked by the fallback
        // loop on an earlier call does not carry over.
        addContactResultActivity.contactJid = addContactResultActivity.jidStore.resolve(addContactResultActivity.getIntent().getStringExtra("jid"));
        if (addContactResultActivity.contactJid != null) {
            // Drop the passed jid when the requested phone is not among the contact's numbers.
            boolean notListed = true;
            // With no phones at all, notListed stays true and the passed jid is dropped.
            if (addressBookContact.phones != null) {
                Iterator<AddressBookContact.Phone> iterator = addressBookContact.phones.iterator();
                while (iterator.hasNext()) {
                    if (PhoneNumberHelper.stripNonDigits(iterator.next().number).equals(stringExtra)) {
                        notListed = false;
                        break;
                    }
                }
            }
            if (notListed) {
                addContactResultActivity.contactJid = null;
            }
        }
        // Fallback: take a jid from the phones that have a jid user, preferring the one whose
        // digits equal the phone extra. For example, phones A (jid, no match) then B (jid, match)
        // pick B and stop; A and C with jids but no match end on C, the last one seen.
        if (addContactResultActivity.contactJid == null && addressBookContact.phones != null) {
            Iterator<AddressBookContact.Phone> iterator = addressBookContact.phones.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                AddressBookContact.Phone phone = iterator.next();
                if (!TextUtils.isEmpty(phone.jidUser)) {
                    if (PhoneNumberHelper.stripNonDigits(phone.number).equals(stringExtra)) {
                        // The jid is built from the phone's jid user plus a fixed host suffix.
                        addContactResultActivity.contactJid = addContactResultActivity.jidStore.resolve(phone.jidUser + "@s.whatsapp.net");
                        break;
                    } else {
                        addContactResultActivity.contactJid = addContactResultActivity.jidStore.resolve(phone.jidUser + "@s.whatsapp.net");
                    }
                }
            }
        }
        if (addContactResultActivity.contactJid == null) {
            contact = null;
        } else {
            contact = addContactResultActivity.chatStore.findContact(addContactResultActivity.contactJid);
        }
        TextView contactStatusView = (TextView) addContactResultActivity.findViewById(R.id.conversation_contact_status);
        TextEmojiLabel statusLabel = (TextEmojiLabel) addContactResultActivity.statusCard.findViewById(R.id.status);
        TextView statusInfoView = (TextView) addContactResultActivity.statusCard.findViewById(R.id.status_info);
        View statusSeparator = addContactResultActivity.statusCard.findViewById(R.id.status_separator);
        TextView statusTitleView = (TextView) addContactResultActivity.statusCard.findViewById(R.id.status_and_phone_title);
        // The status card is hidden (8 is View.GONE) when the contact has no phones.
        addContactResultActivity.statusCard.setVisibility((addressBookContact.phones == null || addressBookContact.phones.isEmpty()) ? 8 : 0);
        // The title says phone only, unless a registered contact has a non-empty status text.
        statusTitleView.setText(addContactResultActivity.stringResolver.getString((contact == null || !contact.registered || TextUtils.isEmpty(contact.statusText)) ? R.string.contact_phone : R.string.contact_info_and_phone));
        // An unknown or unregistered contact gets no status line and no status card rows.
        if (contact == null || !contact.registered) {
            contactStatusView.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
            statusInfoView.setVisibility(View.GONE);
            statusSeparator.setVisibility(View.GONE);
        } else {
            addContactResultActivity.chatInfoLayout.setTitleVerified(contact.isVerified());
            String statusText = addContactResultActivity.statusFormatter.getStatusText(contact);
            contactStatusView.setText(statusText);
            contactStatusView.setVisibility(TextUtils.isEmpty(statusText) ? 8 : 0);
            // The push name is shown with a "~" prefix. A business shows its business name only
            // when it has one that is not verified, and a non-business shows its push name only when it
            // is non-empty.
            if (contact.canShowPushName()) {
                if (contact.isBusiness() || TextUtils.isEmpty(contact.pushName)) {
                    if (!contact.isBusiness() || contact.hasVerifiedBusinessName() || TextUtils.isEmpty(ContactNames.getBusinessName(contact))) {
                        addContactResultActivity.chatInfoLayout.setPushName(null);
                    } else {
                        addContactResultActivity.chatInfoLayout.setPushName("~" + ContactNames.getBusinessName(contact));
                    }
                } else {
                    addContactResultActivity.chatInfoLayout.setPushName("~" + contact.pushName);
                }
            }
            if (TextUtils.isEmpty(contact.statusText)) {
                statusLabel.setVisibility(View.GONE);
                statusInfoView.setVisibility(View.GONE);
                statusSeparator.setVisibility(View.GONE);
            } else {
                statusLabel.setVisibility(View.VISIBLE);
                statusInfoView.setVisibility(View.VISIBLE);
                statusSeparator.setVisibility(View.VISIBLE);
                // Any pending tick is removed before posting again, so repeated refreshes keep a
                // single tick chain. A zero timestamp schedules no tick.
                updateRelativeTime(addContactResultActivity);
                addContactResultActivity.mainHandler.removeCallbacks(addContactResultActivity.refreshTicker);
                if (contact.statusTimestamp != 0) {
                    addContactResultActivity.mainHandler.postDelayed(addContactResultActivity.refreshTicker, computeRefreshDelay(addContactResultActivity));
                }
                statusLabel.setEmojiText(contact.statusText, null);
            }
        }
        // Emptied first because each refresh inflates every phone row again.
        ViewGroup viewGroup = (ViewGroup) addContactResultActivity.findViewById(R.id.other_phones_container);
        viewGroup.removeAllViews();
        if (addressBookContact.phones != null) {
            // For a registered contact, the phone equal to the extra gets the jid user from
            // contactJid, which is the text before "@". For example, "12345@host" yields "12345".
            // That phone then sorts first and shows chat actions.
            if (contact != null && contact.registered) {
                for (AddressBookContact.Phone phone : addressBookContact.phones) {
                    if (PhoneNumberHelper.stripNonDigits(phone.number).equals(stringExtra)) {
                        phone.jidUser = addContactResultActivity.contactJid.rawString.substring(0, addContactResultActivity.contactJid.rawString.indexOf("@"));
                    }
                }
            }
            // Numbers with a jid first, then numbers matching the requested phone, then by number.
            Collections.sort(addressBookContact.phones, (first, second) -> {
                if (!TextUtils.isEmpty(first.jidUser) && TextUtils.isEmpty(second.jidUser)) {
                    return -1;
                }
                if (!TextUtils.isEmpty(second.jidUser) && TextUtils.isEmpty(first.jidUser)) {
                    return 1;
                }
                String firstDigits = PhoneNumberHelper.stripNonDigits(first.number);
                String secondDigits = PhoneNumberHelper.stripNonDigits(second.number);
                // A number matches when either digit string ends with the other, so a number saved
                // without a country code still matches. For example, 5550100 and 15550100 match.
                // Ties fall back to comparing the raw number strings.
                boolean firstMatches = firstDigits.endsWith(stringExtra) || stringExtra.endsWith(firstDigits);
                boolean secondMatches = secondDigits.endsWith(stringExtra) || stringExtra.endsWith(secondDigits);
                if (firstMatches && !secondMatches) {
                    return -1;
                }
                if (secondMatches && !firstMatches) {
                    return 1;
                }
                return first.number.compareTo(second.number);
            });
            // Skip numbers that are a suffix of one already listed.
            ArrayList uniquePhones = new ArrayList(addressBookContact.phones.size());
            // Records whether any kept phone has a jid user; this decides below whether invite
            // buttons appear.
            boolean anyRegistered = false;
            for (AddressBookContact.Phone phone : addressBookContact.phones) {
                String digits = PhoneNumberHelper.stripNonDigits(phone.number);
                boolean isNew = true;
                Iterator listedIterator = uniquePhones.iterator();
                while (true) {
                    if (!listedIterator.hasNext()) {
                        break;
                    }
                    String listedDigits = PhoneNumberHelper.stripNonDigits(((AddressBookContact.Phone) listedIterator.next()).number);
                    // Uses the same suffix rule as the sort; for example, 15550100 is skipped
                    // after 5550100 was kept. Because the sort puts numbers with a jid first, the
                    // copy kept from a duplicate pair is the one with a jid when there is one.
                    if (digits.endsWith(listedDigits) || listedDigits.endsWith(digits)) {
                        isNew = false;
                    }
                }
                if (isNew) {
                    uniquePhones.add(phone);
                    anyRegistered |= !TextUtils.isEmpty(phone.jidUser);
                }
            }
            int position = 0;
            Iterator phoneIterator = uniquePhones.iterator();
            boolean hasRegisteredPhone = anyRegistered;
            while (true) {
                if (!phoneIterator.hasNext()) {
                    break;
                }
                AddressBookContact.Phone phone = (AddressBookContact.Phone) phoneIterator.next();
                // position counts rows so that only the last row hides its divider. With three
                // phones, only the third divider is GONE.
                position++;
                View phoneRow = ViewInflater.inflate(addContactResultActivity.stringResolver, addContactResultActivity.getLayoutInflater(), R.layout.contact_info_phone, viewGroup, false);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                viewGroup.addView(phoneRow, -1, -2);
                View divider = phoneRow.findViewById(R.id.divider);
                if (position == uniquePhones.size()) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                View primaryActionButton = phoneRow.findViewById(R.id.primary_action_btn);
                View primaryActionIcon = phoneRow.findViewById(R.id.primary_action_icon);
                View secondaryActionButton = phoneRow.findViewById(R.id.secondary_action_btn);
                View thirdActionButton = phoneRow.findViewById(R.id.third_action_btn);
                // Only a phone whose jid user resolves to a stored contact gets the primary,
                // secondary and third actions.
                ChatEntry2 phoneContact = TextUtils.isEmpty(phone.jidUser) ? null : addContactResultActivity.chatStore.getContact(addContactResultActivity.jidStore.resolve(phone.jidUser + "@s.whatsapp.net"));
                if (phoneContact != null) {
                    primaryActionIcon.setVisibility(View.VISIBLE);
                    primaryActionButton.setOnClickListener(new PrimaryActionClickListener(addContactResultActivity, phoneContact));
                } else {
                    primaryActionIcon.setVisibility(View.GONE);
                }
                TextView titleView = (TextView) phoneRow.findViewById(R.id.title_tv);
                ViewInflater.applyTextDirection(titleView);
                titleView.setText(phone.number);
                TextView subtitleView = (TextView) phoneRow.findViewById(R.id.subtitle_tv);
                subtitleView.setText(phone.label);
                subtitleView.setVisibility(TextUtils.isEmpty(phone.label) ? 8 : 0);
                if (phoneContact != null) {
                    secondaryActionButton.setVisibility(View.VISIBLE);
                    secondaryActionButton.setOnTouchListener(new TouchFeedbackListener(0.15f, 0.15f, 0.15f, 0.15f));
                    secondaryActionButton.setOnClickListener(new SecondaryActionClickListener(addContactResultActivity, phoneContact));
                } else {
                    secondaryActionButton.setVisibility(View.GONE);
                }
                // The third button also requires video calling to be enabled.
                if (phoneContact == null || !CallManager.isVideoCallingEnabled()) {
                    thirdActionButton.setVisibility(View.GONE);
                } else {
                    thirdActionButton.setVisibility(View.VISIBLE);
                    thirdActionButton.setOnTouchListener(new TouchFeedbackListener(0.15f, 0.15f, 0.15f, 0.15f));
                    thirdActionButton.setOnClickListener(new ThirdActionClickListener(addContactResultActivity, phoneContact));
                }
                // Invite buttons appear only when no kept phone has a jid user. Once any phone is
                // registered, phones without a contact get no invite.
                if (phoneContact == null && !hasRegisteredPhone) {
                    ViewInflater.inflate(addContactResultActivity.stringResolver, addContactResultActivity.getLayoutInflater(), R.layout.invite_button, (ViewGroup) phoneRow.findViewById(R.id.content), true).findViewById(R.id.invite).setOnClickListener(new InviteClickListener(addContactResultActivity, phone));
                }
            }
        }
        // Cancels the previous task so its late results are not posted after this refresh; true
        // also interrupts its thread if it is running.
        if (addContactResultActivity.photoTask != null) {
            addContactResultActivity.photoTask.cancel(true);
        }
        addContactResultActivity.photoTask = new ContactPhotoTask(addContactResultActivity, addContactResultActivity.contactJid, addContactResultActivity.contactUri);
        // The result reaches the screen through the runnables the task posts, not through its
        // return value.
        addContactResultActivity.asyncRunner.execute(addContactResultActivity.photoTask, new Void[0]);
    }

    // Refresh faster while the status time is recent.
    public static long computeRefreshDelay(AddContactResultActivity addContactResultActivity) {
        ChatEntry2 contact;
        if (addContactResultActivity.contactJid == null) {
            contact = null;
        } else {
            contact = addContactResultActivity.chatStore.findContact(addContactResultActivity.contactJid);
        }
        if (contact == null) {
            return 60000L;
        }
        if (contact.statusTimestamp == 0) {
            return 60000L;
        }
        // The time since the adjusted status time picks the step: under a minute 500 ms, under an
        // hour 5000 ms, otherwise 20000 ms. A status from 10 minutes ago therefore ticks every
        // 5000 ms. No contact, or a zero timestamp, gives 60000 ms.
        long elapsed = System.currentTimeMillis() - addContactResultActivity.timeFormatter.adjustTime(contact.statusTimestamp);
        if (elapsed < 60000) {
            return 500L;
        }
        return elapsed < 3600000 ? 5000L : 20000L;
    }

    /**
     * Writes the relative status time into status_info, looking the contact up with getContact. An
     * unknown contact or a zero timestamp clears the text.
     */
    public static void updateRelativeTime(AddContactResultActivity addContactResultActivity) {
        ChatEntry2 contact;
        TextView textView = (TextView) addContactResultActivity.findViewById(R.id.status_info);
        if (addContactResultActivity.contactJid == null) {
            contact = null;
        } else {
            contact = addContactResultActivity.chatStore.getContact(addContactResultActivity.contactJid);
        }
        if (contact == null || contact.statusTimestamp == 0) {
            textView.setText("");
            return;
        }
        try {
            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(addContactResultActivity.timeFormatter.adjustTime(contact.statusTimestamp), System.currentTimeMillis(), 0, 0);
            // lastRelativeTime skips setText when the formatted text has not changed, which
            // happens on most 500 ms ticks.
            if (!TextUtils.equals(addContactResultActivity.lastRelativeTime, relativeTimeSpanString)) {
                addContactResultActivity.lastRelativeTime = relativeTimeSpanString;
                textView.setText(addContactResultActivity.lastRelativeTime);
            }
        } catch (UnknownFormatConversionException e) {
            Log.e(e);
            textView.setText("");
        }
    }

    /**
     * Gives ChatInfoActivity the current jid, which refreshContactInfo can change or set to null
     * on any refresh.
     */
    @Override
    public final Jid getChat() {
        return this.contactJid;
    }

    /**
     * Inflates the business card the first time the contact is a business, then binds the contact
     * on each call with the two flags passed through. For other contacts, a card that already
     * exists is hidden.
     */
    protected final void updateBusinessCard(boolean z, boolean z2) {
        ChatEntry2 contact;
        if (this.contactJid == null) {
            contact = null;
        } else {
            contact = this.chatStore.findContact(this.contactJid);
        }
        if (contact == null || !contact.isBusiness()) {
            if (this.businessCard != null) {
                this.businessCard.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // A ViewStub can be inflated only once, so a non-null businessCard also marks that
        // inflation has been done.
        if (this.businessCard == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.business_details_card_stub);
            viewStub.setLayoutResource(R.layout.business_details_card);
            this.businessCard = viewStub.inflate();
            ViewInflater.applyLayoutDirection(this.stringResolver, this.businessCard);
            this.businessCardHelper = new BusinessProfileCard(this, this.businessCard, contact, false);
        }
        if (this.businessCardHelper != null) {
            this.businessCardHelper.bind(z, z2, contact, null);
        }
    }

    /**
     * Address-book uri taken from the "uri" extra in onCreate; the content observer and every
     * refresh use it.
     */
    private Uri contactUri;
    /**
     * The chosen chat jid, or null when none of the contact's phones resolves to one. The
     * listeners compare event jids with it.
     */
    public Jid contactJid;
    /**
     * The last text set by updateRelativeTime, compared to skip identical updates.
     */
    private CharSequence lastRelativeTime;
    private BusinessProfileCard businessCardHelper;
    /**
     * Null until the contact is first seen as a business.
     */
    public View businessCard;
    /**
     * The current background task; refreshContactInfo cancels it before replacing it with a new
     * one.
     */
    private AddContactResultActivity.ContactPhotoTask photoTask;
    /**
     * Created in onCreate, shared with the groups adapter and released in onDestroy.
     */
    private ContactLoaderFactory.AvatarLoader contactListener;
    private ImageView pictureView;
    private View statusCard;
    public ContactInfo.GroupsAdapter groupsAdapter;
    private ChatInfoLayout chatInfoLayout;
}
