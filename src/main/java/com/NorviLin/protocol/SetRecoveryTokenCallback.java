/*
 * Stores a recovery token on the device once the server confirms it; the token and its jid wait in
 * fields until the reply comes. An error reply goes through the default chain, so in that case the
 * token is never stored.
 */
package com.NorviLin.protocol;

import com.NorviLin.crypto.BackupCrypto;
import com.lanvedor.util.Log;

/**
 * Handles the reply to setting a recovery token. The token is stored locally only after the server
 * accepts it.
 */
public final class SetRecoveryTokenCallback extends ResponseCallback {
    final CallCrypto crypto;
    final byte[] recoveryToken;
    final String rcJid;

    public SetRecoveryTokenCallback(CallCrypto crypto, byte[] recoveryToken, String rcJid) {
        super();
        this.crypto = crypto;
        this.recoveryToken = recoveryToken;
        this.rcJid = rcJid;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        // A failure to store is only logged. The server has already accepted the token.
        if (!BackupCrypto.storeRecoveryToken(this.crypto.context, this.recoveryToken, this.rcJid)) {
            Log.e("app/set-recovery-token/fail");
        }
    }
}
