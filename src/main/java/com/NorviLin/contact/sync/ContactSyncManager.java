/*
 * Keeps one queue of per-contact sync requests and drains it whenever the chat connection is up.
 * enqueue adds a request, skipping duplicates and putting urgent ones at the front, then triggers
 * runQueued; the connectivity listener triggers it again on reconnect. runQueued polls requests
 * off the front, and send builds one usync iq per contact. The response callback turns each
 * returned user into a SyncUserResult and passes it, with a fixed set of flags, to
 * ContactSyncResultUpdater. A request leaves the queue when it is polled, so one that fails to
 * send is not retried here.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.AppConfig2;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.SyncFlags;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ChatConnectivity;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The contact syncs waiting to run (syncQueue), with what deciding them needs: the own account and
 * the contacts. While the chat connection is up each queued sync asks the server about its contact
 * (&lt;iq get xmlns="usync"&gt;&lt;usync context&gt;&lt;picture/&gt;&lt;user jid/&gt;) and its answer (&lt;user jid
 * type="in|out|invalid"&gt; with an optional &lt;status t&gt;text&lt;/status&gt; and &lt;picture id/&gt;) goes to the
 * contact store through ContactSyncResultUpdater.
 */
public final class ContactSyncManager implements ChatConnectivity.Listener {
    /**
     * Double-checked locking in getInstance relies on this being volatile, so that a thread never
     * sees a partly built manager.
     */
    private static volatile ContactSyncManager instance;
    public final AppConfig2 account;
    public final ContactStore contactStore;
    /**
     * Shared with enqueue callers; SyncRequest equality decides what counts as already queued.
     */
    public final BlockingDeque<SyncRequest> syncQueue = new LinkedBlockingDeque<>();

    private ContactSyncManager(AppConfig2 account, ContactStore contactStore) {
        this.account = account;
        this.contactStore = contactStore;
        // Registering here means every later connection change reaches onChatConnectivityChanged
        // from the first getInstance call on.
        ChatConnectivity.instance.register(this);
    }

    public static ContactSyncManager getInstance() {
        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    // The account and the store are fetched once here and kept for the manager's
                    // life.
                    instance = new ContactSyncManager(AppConfig2.getInstance(), ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** Queues request unless the same one already waits; urgent ones go first. The queue runs at once when connected. */
    public static void enqueue(BlockingDeque<SyncRequest> queue, SyncRequest request, boolean urgent) {
        // Locking the queue makes the contains check and the offer one step, so two callers adding
        // equal requests leave just one copy.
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
        // Reads the field directly instead of calling getInstance, so enqueue never creates the
        // manager; before it exists, requests only wait in the queue.
        ContactSyncManager manager = instance;
        // Only the manager's own queue is drained; a request put on any other deque is queued and
        // left there.
        if (manager != null && queue == manager.syncQueue) {
            manager.runQueued();
        }
    }

    @Override
    public void onChatConnectivityChanged(boolean connected) {
        if (connected) {
            runQueued();
        }
    }

    /** Sends each queued sync for one contact, when the connection is up. */
    void runQueued() {
        // When offline it returns with the queue untouched; onChatConnectivityChanged calls it
        // again once connected.
        if (!ConnectionSession.getInstance().state.isConnected()) {
            return;
        }
        // Each request is removed as it is polled, so a request whose rawJid is null is dropped
        // without being sent.
        for (SyncRequest request = syncQueue.pollFirst(); request != null; request = syncQueue.pollFirst()) {
            if (request.rawJid != null) {
                send(request);
            }
        }
    }

    private void send(SyncRequest request) {
        MessageChannel channel = ConnectionSession.getInstance().channel;
        // The context is interactive or background, taken from the request; the picture child asks
        // for the photo id alongside the user's type and status.
        ProtocolNode usync = new ProtocolNode("usync", new Attribute[]{new Attribute("context", request.interactive ? "interactive" : "background")},
                new ProtocolNode[]{new ProtocolNode("picture", null), new ProtocolNode("user", new Attribute[]{new Attribute("jid", request.rawJid)})});
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "usync")},
                    new ProtocolNode[]{usync}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                    // The flags tell the updater which result fields to apply; the user flag and
                    // the status flag are one shared Flag object.
                    SyncFlags flags = new SyncFlags();
                    flags.whatsAppUser = flags.status = new SyncFlags.Flag(true);
                    // the photo ids (the updater applies them under verifiedLevel)
                    flags.verifiedLevel = new SyncFlags.Flag(true);
                    for (ProtocolNode user : node.getChild("usync").getChildren("user")) {
                        // The type in maps to 1, out maps to 2, and anything else maps to 3,
                        // matching the codes in SyncUserResult.
                        String type = user.getRequiredAttribute("type");
                        SyncUserResult result = new SyncUserResult(JidResolver.getInstance().resolve(user.getRequiredAttribute("jid")),
                                "in".equals(type) ? 1 : "out".equals(type) ? 2 : 3);
                        ProtocolNode status = user.getChild("status");
                        // Without a status node, statusType 0 leaves the stored status alone; this
                        // code sets only 0 or 1, never 2.
                        result.statusType = status == null ? 0 : 1;
                        result.statusText = status == null ? null : status.getContent();
                        // t is in seconds: for example t=1500 gives 1500000 ms, and a missing t
                        // gives 0.
                        result.statusTimestamp = status == null ? 0L : status.getLongAttribute("t", 0L) * 1000L;
                        ProtocolNode picture = user.getChild("picture");
                        // A missing picture node or id gives 0.
                        result.photoId = picture == null ? 0 : picture.getAttributeInt("id", 0);
                        ChatEntry2 contact = contactStore.getContact(result.jid);
                        // Invalid numbers and users not already in the contact store are only
                        // logged, never stored.
                        if (result.type != 3 && contact != null) {
                            ContactSyncResultUpdater.getInstance().applyUserUpdate(result, flags, contact);
                        }
                        Log.i("contactsync/result " + result.jid + " type=" + type);
                    }
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            // The request was already taken off the queue, so after this warning it is gone until
            // it is enqueued again.
            Log.w("contactsync/duplicate-id " + e.getMessage());
        }
    }
}
