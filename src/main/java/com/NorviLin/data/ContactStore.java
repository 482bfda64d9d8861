/*
 * Keeps a lazily loaded map from jid to ChatEntry2 for every contact except the own account,
 * filled once from contacts.db on the first lookup and then kept in step with it. Lookups that may
 * create an entry build it, fill it from the phone's address book, and race it into the map with
 * putIfAbsent, so only the winner is saved. Updates write the entry or its status columns to the
 * database, then post a change notice to the main thread through ChangeListener. flush posts one
 * notice for a whole batch.
 */
package com.NorviLin.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.NorviLin.AppConfig2;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.MessageWorker;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts the app knows, one shared ChatEntry2 per jid, kept in memory over contacts.db. The
 * own account's entry is AppConfig2.getSelf(). getContact and its aliases add an entry for an unknown
 * jid; findContact and its aliases only look. contactDb and contactsDb are the same database.
 */
public final class ContactStore {
    private static volatile ContactStore instance;
    public final ContactDb contactDb;
    public final ContactDb contactsDb;
    public final ChangeListener changeListener = new ChangeListener();
    /** Jids whose status saveStatuses wrote, until ContactCacheStore.loadProfiles reports them. */
    final Set<Jid> savedStatuses = ConcurrentHashMap.newKeySet();
    private final AppConfig2 appConfig2;
    private final JidResolver jidResolver;
    private final ContactChangeNotifier notifier;
    private final MessageWorker mainThread;
    /**
     * Never holds the own jid; findContact answers that jid from appConfig2 instead. Being
     * concurrent, the map is read without the load lock once loaded is set.
     */
    private final ConcurrentHashMap<Jid, ChatEntry2> contacts = new ConcurrentHashMap<>();
    /**
     * Volatile so the unlocked check in ensureLoaded sees a finished load.
     */
    private volatile boolean loaded;

    private ContactStore(ContactDb contactDb, AppConfig2 appConfig2, JidResolver jidResolver, ContactChangeNotifier notifier, MessageWorker mainThread) {
        this.contactDb = this.contactsDb = contactDb;
        this.appConfig2 = appConfig2;
        this.jidResolver = jidResolver;
        this.notifier = notifier;
        this.mainThread = mainThread;
    }

    public static ContactStore getInstance() {
        if (instance == null) {
            synchronized (ContactStore.class) {
                if (instance == null) {
                    instance = new ContactStore(new ContactDb(AppComponent.instance.context), AppConfig2.getInstance(),
                            JidResolver.getInstance(), ContactChangeNotifier.instance, MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Double-checked load. loaded is set last and inside the lock, so a thread that reads true
     * sees the full map, and a thread arriving mid-load waits and then returns. The own row is
     * read into the self entry rather than into the map.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        synchronized (this) {
            if (loaded) {
                return;
            }
            ChatEntry2 self = appConfig2.getSelf();
            if (self != null) {
                contactDb.load(self);
            }
            for (ChatEntry2 entry : contactDb.getAllContacts()) {
                if (!appConfig2.isMe(entry.jid)) {
                    contacts.put(entry.jid, entry);
                }
            }
            Log.i("contactstore/load " + contacts.size());
            loaded = true;
        }
    }

    /** The entry of jid, added (and stored) when the jid is new; null for a null jid, or for the own jid before registration. */
    public ChatEntry2 getContact(Jid jid) {
        // findContact runs ensureLoaded, so the stored rows are in the map before the jid is
        // judged new.
        ChatEntry2 entry = findContact(jid);
        // For the own jid this returns the self entry, which is null before registration, and
        // never makes a new entry.
        if (entry != null || jid == null || appConfig2.isMe(jid)) {
            return entry;
        }
        // The address-book lookup runs before add, so the row that add saves already carries
        // contactId and displayName when the number is found.
        ChatEntry2 added = new ChatEntry2(jid);
        readAddressBook(added);
        return add(added);
    }

    /** Keeps (and stores) added unless another thread added its jid first; the kept entry. */
    private ChatEntry2 add(ChatEntry2 added) {
        // Two threads adding the same jid each build an entry. putIfAbsent keeps the first one and
        // only that one is saved; the other thread gets the kept entry back instead of its own.
        ChatEntry2 entry = contacts.putIfAbsent(added.jid, added);
        if (entry == null) {
            entry = added;
            contactDb.save(added);
        }
        return entry;
    }

    /** A number in the phone's address book makes the jid a contact: sets its raw contact id and name; false when not there. */
    private boolean readAddressBook(ChatEntry2 entry) {
        // Only user jids are looked up; for any other jid the cursor is null and the result is
        // false. The user part is URL-encoded into the PhoneLookup filter URI, and only the first
        // matching row is read.
        try (Cursor cursor = JidUtils.isUserJid(entry.jid) ? AppComponent.instance.context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(entry.jid.user)), new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null) : null) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            entry.contactId = cursor.getLong(0);
            entry.displayName = cursor.getString(1);
            return true;
        }
    }

    /** As getContact(Jid) for a raw jid; null when it does not parse. */
    public ChatEntry2 getContact(String rawJid) {
        return getContact(jidResolver.resolve(rawJid));
    }

    public ChatEntry2 getChat(Jid jid) {
        return getContact(jid);
    }

    public ChatEntry2 getChatByJid(Jid jid) {
        return getContact(jid);
    }

    public ChatEntry2 getOrCreateChat(Jid jid) {
        return getContact(jid);
    }

    /** The known entry of jid, or null. */
    public ChatEntry2 findContact(Jid jid) {
        if (jid == null) {
            return null;
        }
        ensureLoaded();
        return appConfig2.isMe(jid) ? appConfig2.getSelf() : contacts.get(jid);
    }

    public ChatEntry2 find(Jid jid) {
        return findContact(jid);
    }

    public ChatEntry2 findChat(Jid jid) {
        return findContact(jid);
    }

    /** The known entry of rawJid, or the one added for an address-book number; else null. */
    public ChatEntry2 getContactIfExists(String rawJid) {
        // Unlike getContact, an unknown jid is stored only when the address book has its number.
        // Otherwise nothing is added, and the next call looks again.
        Jid jid = jidResolver.resolve(rawJid);
        ChatEntry2 entry = findContact(jid);
        if (entry != null || jid == null || appConfig2.isMe(jid)) {
            return entry;
        }
        ChatEntry2 found = new ChatEntry2(jid);
        return readAddressBook(found) ? add(found) : null;
    }

    public ChatEntry2 getContactByUser(String rawJid) {
        return getContactIfExists(rawJid);
    }

    /** The stored business profile of a jid, given whole or as its user part. */
    public BizProfile getProfile(String jid) {
        return contactDb.getBizProfile(jid);
    }

    /** Stores the entry and tells screens it changed. */
    public void update(ChatEntry2 entry) {
        updateContacts(Collections.singletonList(entry));
    }

    /**
     * The own entry is saved and announced but never put in the map. Each entry gets its own
     * main-thread notice.
     */
    public void updateContacts(List<ChatEntry2> entries) {
        for (ChatEntry2 entry : entries) {
            if (!appConfig2.isMe(entry.jid)) {
                // ensureLoaded must run before put: the load loop puts every stored row
                // unconditionally, so a load that ran afterwards would replace the passed entry
                // with its stored copy.
                ensureLoaded();
                contacts.put(entry.jid, entry);
            }
            contactDb.save(entry);
            changeListener.onContactChanged(entry);
        }
    }

    /** Adds the other app users the store knows to list. */
    public void fillContacts(List<ChatEntry2> list) {
        // The own entry never appears because the map never holds it. Entries come in the map's
        // iteration order, which is unspecified.
        ensureLoaded();
        for (ChatEntry2 entry : contacts.values()) {
            if (entry.registered && JidUtils.isUserJid(entry.jid)) {
                list.add(entry);
            }
        }
    }

    /** Sets the status of jid's entry (null text and 0 clear it) and stores it. */
    public void update(Jid jid, long timestamp, String text) {
        // getContact may first create and store an entry for a jid not seen before.
        ChatEntry2 entry = getContact(jid);
        if (entry != null) {
            entry.statusText = text;
            entry.statusTimestamp = timestamp;
            // The save must come before updateStatus, whose column update otherwise finds no row
            // for the own jid and only logs no-row.
            if (appConfig2.isMe(jid)) {
                // the own entry has no row until its first status
                contactDb.save(entry);
            }
        }
        // Runs even when entry is null: it writes the columns to any row the jid already has and
        // still posts a change.
        updateStatus(jid, timestamp, text);
    }

    /** Re-reads the entry of rawJid from the contacts table through resolver, and tells screens. */
    public void updateContact(ContentResolver resolver, String rawJid) {
        // getContact may create the entry before the provider is asked.
        ChatEntry2 entry = getContact(rawJid);
        if (entry == null) {
            return;
        }
        // The provider's row for the jid is read into the existing entry in place, so every holder
        // of that object sees the new values. With no row, the entry is left as it was, but a
        // change is still posted.
        try (Cursor cursor = resolver.query(ContactProvider.CONTENT_URI, ContactDb.COLUMNS, "jid = ?", new String[]{rawJid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ContactDb.read(cursor, entry);
            }
        }
        changeListener.onContactChanged(entry);
    }

    /** Writes a status text and time that the entry of jid already holds. */
    public void updateStatus(Jid jid, long timestamp, String text) {
        ContentValues values = new ContentValues(2);
        values.put("status", text);
        values.put("status_timestamp", timestamp);
        // contactDb.update reports false when no row matched. That is only logged, and the change
        // notice is still posted.
        if (!contactDb.update(jid, values)) {
            Log.w("contactstore/update-status/no-row " + jid);
        }
        changeListener.onJidChanged(jid);
    }

    /** Sets the status text of each raw jid that has an entry; the jids wait for ContactCacheStore. */
    public void saveStatuses(Map<String, String> statuses) {
        for (Map.Entry<String, String> status : statuses.entrySet()) {
            // Keys are raw jids. A key that resolves to no known entry and has no address-book
            // number is skipped.
            ChatEntry2 entry = getContactIfExists(status.getKey());
            if (entry == null) {
                continue;
            }
            // Only the text changes here: statusTimestamp and the status_timestamp column keep
            // their old values, and no change notice is posted.
            entry.statusText = status.getValue();
            ContentValues values = new ContentValues(1);
            values.put("status", entry.statusText);
            contactDb.update(entry.jid, values);
            savedStatuses.add(entry.jid);
        }
        // Counts every input pair, skipped ones included.
        Log.i("contactstore/save-statuses " + statuses.size());
    }

    /** Tells screens that a batch of contact changes is complete. */
    public void flush() {
        // One batch notice on the main thread, separate from the per-entry notices that
        // ChangeListener posts.
        mainThread.post(notifier::notifyContactsChanged);
    }

    /** Passes contact changes to the screens on the main thread. */
    public final class ChangeListener {
        public void onContactChanged(ChatEntry2 entry) {
            onJidChanged(entry.jid);
        }

        /**
         * Each call posts its own runnable, so n changes post n notices.
         */
        public void onJidChanged(Jid jid) {
            mainThread.post(() -> notifier.notifyContactChanged(jid));
        }
    }
}
