/*
 * Drains ContactStore's savedStatuses on a background executor. Each listed contact is refreshed
 * from contacts.db and its jid is reported to a caller-supplied callback. One call handles every
 * jid present while it walks the collection.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Callback;

import java.util.Iterator;
import java.util.concurrent.Executor;

/** Re-reads the contact entries whose stored status a sync rewrote. */
public final class ContactCacheStore {
    private static volatile ContactCacheStore instance;
    private final ContactStore contactStore;
    private final Executor executor;

    private ContactCacheStore(ContactStore contactStore, Executor executor) {
        this.contactStore = contactStore;
        this.executor = executor;
    }

    public static ContactCacheStore getInstance() {
        if (instance == null) {
            synchronized (ContactCacheStore.class) {
                if (instance == null) {
                    instance = new ContactCacheStore(ContactStore.getInstance(), AppInfo.getInstance());
                }
            }
        }
        return instance;
    }

    /** In the background, reloads each such entry from the database and passes its jid to callback. */
    public void loadProfiles(Callback<Jid> callback) {
        executor.execute(() -> {
            for (Iterator<Jid> it = contactStore.savedStatuses.iterator(); it.hasNext(); ) {
                Jid jid = it.next();
                // Each jid is removed before it is reloaded, so a later call does not handle it
                // again.
                it.remove();
                // A jid with no entry is not reloaded, but the callback still receives it.
                ChatEntry2 entry = contactStore.findContact(jid);
                if (entry != null) {
                    contactStore.contactDb.load(entry);
                }
                // The callback runs on the executor thread, once per drained jid.
                callback.onResult(jid);
            }
        });
    }
}
