/*
 * Broadcasts contact changes to registered listeners on the main thread. Each notify method runs
 * one callback on every observer through dispatch, which checks the thread first.
 * ContactChangeListener's default methods forward along chains of alias names to empty end points,
 * so a subclass can override whichever name it likes.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.ObserverList;
import com.lanvedor.util.Preconditions;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Tells screens that contacts changed; notifications are sent on the main thread. addObserver and
 * removeObserver are further aliases of register and unregister.
 */
public final class ContactChangeNotifier extends ObserverList<ContactChangeNotifier.ContactChangeListener> {
    /**
     * Created eagerly and shared across the app.
     */
    public static final ContactChangeNotifier instance = new ContactChangeNotifier();

    public void addObserver(ContactChangeListener listener) {
        register(listener);
    }

    public void removeObserver(ContactChangeListener listener) {
        unregister(listener);
    }

    private void dispatch(Consumer<ContactChangeListener> event) {
        // Fails when called off the main thread, so callers on other threads must post to it
        // first.
        Preconditions.checkMainThread();
        for (ContactChangeListener listener : observers) {
            event.accept(listener);
        }
    }

    /** The whole contact list was reloaded. */
    public void notifyContactsChanged() {
        dispatch(ContactChangeListener::onContactsChanged);
    }

    /** The server asked for a refresh: the contact list is read again. */
    public void trigger() {
        // Identical to notifyContactsChanged.
        notifyContactsChanged();
    }

    public void notifyContactChanged(Jid jid) {
        dispatch(listener -> listener.onContactChanged(jid));
    }

    public void notifyContactDetailsChanged(Jid jid) {
        dispatch(listener -> listener.onContactDetailsChanged(jid));
    }

    public void notifyStatusChanged(Jid jid) {
        dispatch(listener -> listener.onStatusChanged(jid));
    }

    public void notifyBusinessProfileChanged(Jid jid) {
        dispatch(listener -> listener.onBusinessProfileChanged(jid));
    }

    /**
     * Overrides only what it needs. Each event has alias names that hand on to one another, so a
     * listener that overrides any one of them hears the event once.
     */
    public static class ContactChangeListener {
        /**
         * The chain runs onContactsChanged, onChanged, onContactsReset, a(). An override ends the
         * chain at that link unless it calls super.
         */
        public void onContactsChanged() {
            onChanged();
        }

        public void onChanged() {
            onContactsReset();
        }

        public void onContactsReset() {
            a();
        }

        public void a() {
        }

        /**
         * No notify method in this class calls it.
         */
        protected void onContactAdded(Jid jid) {
        }

        /**
         * The chain runs onContactChanged, onContactUpdated, a(jid).
         */
        protected void onContactChanged(Jid jid) {
            onContactUpdated(jid);
        }

        protected void onContactUpdated(Jid jid) {
            a(jid);
        }

        protected void a(Jid jid) {
        }

        public void onContactDetailsChanged(Jid jid) {
        }

        public void onStatusChanged(Jid jid) {
        }

        public void onContactRemoved(Jid jid) {
        }

        protected void onBusinessProfileChanged(Jid jid) {
            // The chain runs onBusinessProfileChanged, b(jid).
            b(jid);
        }

        protected void b(Jid jid) {
        }

        /**
         * Forwards to onContactsChanged(Collection); no notify method in this class sends it.
         */
        public void onContactsUpdated(Collection<Jid> jids) {
            onContactsChanged(jids);
        }

        protected void onContactsChanged(Collection<Jid> jids) {
        }
    }
}
