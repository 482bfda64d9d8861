package com.NorviLin.contact.sync;

import com.NorviLin.AppConfig2;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/** The contact syncs waiting to run (syncQueue), with what deciding them needs: the own account and the contacts. */
public final class ContactSyncManager {
    private static volatile ContactSyncManager instance;
    public final AppConfig2 account;
    public final ContactStore contactStore;
    public final BlockingDeque<SyncRequest> syncQueue = new LinkedBlockingDeque<>();

    private ContactSyncManager(AppConfig2 account, ContactStore contactStore) {
        this.account = account;
        this.contactStore = contactStore;
    }

    public static ContactSyncManager getInstance() {
        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    instance = new ContactSyncManager(AppConfig2.getInstance(), ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** Queues request unless the same one already waits; urgent ones go first. */
    public static void enqueue(BlockingDeque<SyncRequest> queue, SyncRequest request, boolean urgent) {
        synchronized (queue) {
            if (queue.contains(request)) {
                return;
            }
            if (urgent) {
                queue.offerFirst(request);
            } else {
                queue.offerLast(request);
            }
        }
        Log.i("contactsync/enqueue " + request.type + " " + request.rawJid + " urgent=" + urgent);
    }
}
