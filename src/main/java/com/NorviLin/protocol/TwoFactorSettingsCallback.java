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
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // A reply without a 2fa child throws here rather than reporting both flags as false.
        paramProtocolNode = Preconditions.checkNotNull(paramProtocolNode.getChild("2fa"));
        this.crypto.readerCallback.onTwoFactorAuthResponse(
                paramProtocolNode.getChild("code") != null,
                paramProtocolNode.getChild("email") != null
        );
    }
}
