/*
 * Singleton observer list that passes two kinds of change to registered Listeners. Each notify
 * call posts one task to MessageWorker, and the observers are walked when that task runs, not when
 * notify is called.
 */
package com.NorviLin.messaging;

import com.NorviLin.MessageWorker;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.ObserverList;

import java.util.Set;

/** Tells listeners, on the main thread, what a contact sync changed. */
public final class SyncNotifier extends ObserverList<SyncNotifier.Listener> {
    private static volatile SyncNotifier instance;
    private final MessageWorker mainThread;

    private SyncNotifier(MessageWorker mainThread) {
        this.mainThread = mainThread;
    }

    public static SyncNotifier getInstance() {
        if (instance == null) {
            synchronized (SyncNotifier.class) {
                if (instance == null) {
                    instance = new SyncNotifier(MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    /** The verified levels of these raw jids changed. */
    public void notifyIdentities(Set<String> rawJids) {
        // The set is handed on as given, so listeners see its contents as they are at delivery
        // time.
        mainThread.post(() -> {
            for (Listener listener : observers) {
                listener.onIdentitiesChanged(rawJids);
            }
        });
    }

    public void notifyChanged(Jid jid) {
        mainThread.post(() -> {
            for (Listener listener : observers) {
                listener.onChanged(jid);
            }
        });
    }

    /**
     * A class with empty defaults, so a listener overrides only the callbacks it needs.
     */
    public static class Listener {
        public void onIdentitiesChanged(Set<String> rawJids) {
        }

        public void onChanged(Jid jid) {
        }
    }
}
