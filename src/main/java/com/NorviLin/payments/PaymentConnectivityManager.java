/*
 * Tracks device connectivity and chat connectivity while payments are started, and fails the
 * pending payment network requests when either connection drops. start sets connected, posts a
 * task that registers this object with the connectivity tracker, and adds it as a chat listener.
 * stop clears the flag, posts a ManagerCallbackRunnable and removes the chat listener. Both
 * listener callbacks act only while connected is set, and run under this object's lock like start
 * and stop. When chat comes back and the transaction checker is active, pending transactions are
 * synced if the last sync is more than a day old.
 */
package com.NorviLin.payments;

import com.NorviLin.MessageWorker;
import com.NorviLin.core.Connectivity;
import com.NorviLin.messaging.ChatConnectivity;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.network.ConnectivityEvent;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PaymentConnectivityManager implements Connectivity.Listener, ChatConnectivity.Listener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile PaymentConnectivityManager instance;
    /**
     * True between start and stop; the listener callbacks ignore events while it is false.
     */
    private boolean connected;
    /**
     * Set by markFlushing and cleared at the end of every failPendingRequests run, even one with
     * no pending requests.
     */
    public boolean flushing;
    /** Set once requestServerProps asked for the props; guarded by this. */
    public boolean propsRequested;
    /**
     * Package-private so ConnectivityUnregisterTask can add this manager to it.
     */
    final Connectivity connectivityTracker;
    private final ChatConnectivity messageObserver;
    private final PaymentNetwork paymentNetwork;
    private final MessageWorker mainHandler;
    private final PaymentPreferences2 transactionChecker;
    private final PaymentPreferences settings;
    private final PendingTransactionsSync syncScheduler;

    private PaymentConnectivityManager(MessageWorker mainHandler, PaymentPreferences settings, PaymentPreferences2 transactionChecker, PaymentNetwork paymentNetwork, Connectivity connectivityTracker, ChatConnectivity messageObserver, PendingTransactionsSync syncScheduler) {
        this.mainHandler = mainHandler;
        this.settings = settings;
        this.transactionChecker = transactionChecker;
        this.paymentNetwork = paymentNetwork;
        this.connectivityTracker = connectivityTracker;
        this.messageObserver = messageObserver;
        this.syncScheduler = syncScheduler;
    }

    /**
     * The first call wires the manager to the shared singletons; later calls skip the lock once
     * instance is set.
     */
    public static PaymentConnectivityManager getInstance() {
        if (instance == null) {
            synchronized (PaymentConnectivityManager.class) {
                if (instance == null) {
                    instance = new PaymentConnectivityManager(MessageWorker.getInstance(), PaymentPreferences.getInstance(), PaymentPreferences2.getInstance(), PaymentNetwork.instance, Connectivity.instance, ChatConnectivity.instance, PendingTransactionsSync.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public final synchronized void onConnectivityChanged(ConnectivityEvent event) {
        Log.i("PAY: Connectivity connected: " + event.connected);
        // Only a drop while started fails requests; a reconnect here is only logged.
        if (this.connected && !event.connected) {
            failPendingRequests();
        }
    }

    @Override
    public final synchronized void onChatConnectivityChanged(boolean isConnected) {
        Log.i("PAY: ChatConnectivity connected: " + isConnected);
        if (this.connected) {
            if (!isConnected) {
                failPendingRequests();
            } else if (this.transactionChecker != null && this.transactionChecker.isActive()) {
                // Sync pending transactions at most once a day.
                PaymentPreferences preferences = this.settings;
                // A missing key reads as 0, so the first reconnect always syncs. With a last sync
                // 23 hours ago the gap is 82,800,000 ms, below the 86,400,000 ms limit, so the
                // sync is skipped.
                if (preferences.clock.now() - preferences.getPreferences().getLong("payments_pending_transactions_last_sync_time", 0L) > TimeUnit.DAYS.toMillis(1L)) {
                    this.syncScheduler.sync();
                }
            }
        }
    }

    public final synchronized void start() {
        this.connected = true;
        // Registration with the tracker happens later on the MessageWorker, not inside this
        // synchronized method.
        this.mainHandler.post(new ConnectivityUnregisterTask(this));
        this.messageObserver.addListener(this);
    }

    public final synchronized void stop() {
        this.connected = false;
        this.mainHandler.post(new ManagerCallbackRunnable(this));
        this.messageObserver.removeListener(this);
    }

    public final synchronized void markFlushing() {
        this.flushing = true;
    }

    /** Asks the server for its props, which may turn payments on; propsRequested stays set. */
    public final synchronized void requestServerProps() {
        this.propsRequested = true;
        MessageChannel channel = MessageChannel.getInstance();
        // Sends an iq of type get in namespace w with a fresh channel id and one empty props
        // child.
        channel.sendNode(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "w")},
                new ProtocolNode[]{new ProtocolNode("props", null)}));
    }

    /**
     * Each pending request is failed with a code 0 error carrying its action, then removed. The
     * ids are copied under the network's lock, so requests added meanwhile stay pending.
     */
    private void failPendingRequests() {
        PaymentNetwork network = this.paymentNetwork;
        Set<String> requestIdSet;
        // The callbacks below run without the network's lock held, because only the id copy and
        // the removal take it.
        synchronized (network) {
            requestIdSet = new HashSet<>(network.requests.keySet());
        }
        for (String requestId : requestIdSet) {
            // A request registered with a null callback, such as a transaction request, gets no
            // failure call but is still removed below.
            PaymentNetwork.Callback callback = this.paymentNetwork.getCallback(requestId);
            // Each failure carries error code 0 and the action stored for that id, which may be
            // null.
            PaymentError error = new PaymentError((byte) 0);
            error.action = this.paymentNetwork.getAction(requestId);
            if (callback != null) {
                callback.onFailure(error);
            }
        }
        synchronized (network) {
            network.requests.keySet().removeAll(requestIdSet);
        }
        this.flushing = false;
    }
}
