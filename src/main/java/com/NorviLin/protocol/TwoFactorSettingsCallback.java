/*
 * Turns a two-factor settings reply into two flags for the reader callback; error replies go
 * through the default chain and only log.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.Preconditions;

/**
 * Handles the reply to a two-factor settings query. It reports which of the two settings the
 * server says are present.
 */
public final class TwoFactorSettingsCallback extends ResponseCallback {
    final CallCrypto crypto;

    public TwoFactorSettingsCallback(CallCrypto crypto) {
        super();
        this.crypto = crypto;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        // A reply without a 2fa child throws here rather than reporting both flags as false.
        node = Preconditions.checkNotNull(node.getChild("2fa"));
        // Each flag only tells whether the child exists; the children's content is ignored.
        this.crypto.readerCallback.onTwoFactorAuthResponse(
                node.getChild("code") != null,
                node.getChild("email") != null
        );
    }
}
