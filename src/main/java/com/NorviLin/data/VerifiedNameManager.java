/*
 * Looks up a verified business name for a raw jid through the contact store. It wraps the name in
 * a VerifiedName only when the contact exists and has one. getInstance builds the single instance
 * once, through double-checked locking, with the clock, contact store, message factory and name
 * formatter.
 */
package com.NorviLin.data;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.Clock;
import com.NorviLin.protocol.MessageFactory;

/**
 * Verified business names, for the system messages that report a change of verification level.
 */
public final class VerifiedNameManager {
    private static volatile VerifiedNameManager instance;
    final Clock clock;
    final ContactStore contactStore;
    final MessageFactory messageFactory;
    final ContactNames nameFormatter;

    private VerifiedNameManager(Clock clock, ContactStore contactStore, MessageFactory messageFactory, ContactNames nameFormatter) {
        this.clock = clock;
        this.contactStore = contactStore;
        this.messageFactory = messageFactory;
        this.nameFormatter = nameFormatter;
    }

    public static VerifiedNameManager getInstance() {
        if (instance == null) {
            synchronized (VerifiedNameManager.class) {
                if (instance == null) {
                    instance = new VerifiedNameManager(Clock.getInstance(), ContactStore.getInstance(), MessageFactory.getInstance(), ContactNames.getInstance());
                }
            }
        }
        return instance;
    }

    /** The jid's verified name, or null when its contact has none. */
    final VerifiedName getVerifiedName(String rawJid) {
        ChatEntry2 contact = this.contactStore.getContactIfExists(rawJid);
        // Returns null both for an unknown jid and for a contact without a verified name, so
        // callers cannot tell the two apart.
        return contact == null || !contact.hasVerifiedName() ? null : new VerifiedName(contact.verifiedName);
    }
}
