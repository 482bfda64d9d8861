/*
 * Computes and shows the numeric security code for the account's own identity key and the key
 * stored for one contact, using libsignal's NumericFingerprintGenerator. onCreate resolves the
 * contact's display name, builds the code with getFingerprint and shows a no-keys message when the
 * contact has no stored key.
 */
package com.NorviLin;

import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.fingerprint.Fingerprint;
import org.whispersystems.libsignal.fingerprint.NumericFingerprintGenerator;

import java.nio.charset.StandardCharsets;

/** Shows the security code (safety number) of the own and the contact's identity keys (extra "jid"). */
public class IdentityVerificationActivity extends BaseActivity {
    /**
     * The generator's hash iteration count; both sides only show matching codes when they use the
     * same count, identifiers and version.
     */
    private static final int ITERATIONS = 5200;

    /** The fingerprint of my key and rawJid's stored key; null when none is stored for rawJid. */
    public static Fingerprint getFingerprint(AppConfig2 accountInfo, AxolotlStore identityStore, String rawJid) {
        // rawJid must contain '@' or substring throws; "12345@host" gives "12345", and the key is
        // looked up under the address (12345, device 0).
        String user = rawJid.substring(0, rawJid.indexOf('@'));
        IdentityKey theirs = identityStore.getIdentity(new SignalProtocolAddress(user, 0));
        if (theirs == null) {
            return null;
        }
        byte[] mine = accountInfo.getMeJid().user.getBytes(StandardCharsets.UTF_8);
        // Version 0, then each side's user part as its stable identifier next to its public key.
        return new NumericFingerprintGenerator(ITERATIONS).createFor(0,
                mine, identityStore.getIdentityKeyPair().getPublicKey(), user.getBytes(StandardCharsets.UTF_8), theirs);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.identity_verification);
        String rawJid = getIntent().getStringExtra("jid");
        String name = ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(rawJid), rawJid);
        ((TextView) findViewById(R.id.verify_identity_names)).setText(locale.getString(R.string.verify_identity_names, name));
        Fingerprint fingerprint = getFingerprint(AppConfig2.getInstance(), AxolotlStore.getInstance(), rawJid);
        // Logs only whether a code was found, never the code itself.
        Log.i("idverification/create " + rawJid + " " + (fingerprint != null));
        ((TextView) findViewById(R.id.verify_identity_number)).setText(fingerprint == null
                ? locale.getString(R.string.verify_identity_no_keys) : fingerprint.getDisplayableFingerprint().getDisplayText());
    }
}
