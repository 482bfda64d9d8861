/*
 * Copies the verified level from the certificate stored for the jid's user onto the sender's
 * contact. It then writes the contact back through the callback's senderKeyStore.
 */
package com.NorviLin;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.NameCertStore;
import com.NorviLin.data.VerifiedNameEntry;
import com.NorviLin.jid.Jid;

/** Gives the sender's contact the verified level of the certificate its message carried. */
final class VerifiedNameCertificateTask implements Runnable {
    private final IncomingMessageHandler.DecryptCallback callback;
    private final Jid jid;

    VerifiedNameCertificateTask(IncomingMessageHandler.DecryptCallback callback, Jid jid) {
        this.callback = callback;
        this.jid = jid;
    }

    @Override
    public void run() {
        VerifiedNameEntry certificate = NameCertStore.getInstance().getEntry(jid.user);
        ChatEntry2 contact = callback.senderKeyStore.getContact(jid);
        // Does nothing when either the certificate or the contact is missing, so such a sender's
        // stored contact is left as it was.
        if (certificate != null && contact != null) {
            contact.verifiedLevel = certificate.verifiedLevel;
            callback.senderKeyStore.update(contact);
        }
    }
}
