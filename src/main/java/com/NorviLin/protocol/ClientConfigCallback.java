/*
 * Acknowledges a client config update by logging on success. Neither the reply node nor its id is
 * read, and no error method is overridden here.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.Log;

/**
 * Handles the reply to a client config update. A success only logs.
 */
public final class ClientConfigCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String pushId;
    /**
     * pushId and platform are stored but not read by this callback.
     */
    final String platform;

    @Override
    public final void onSuccess(ProtocolNode protocolnode, String s) {
    	Log.i("xmpp/reader/read/client_config_set");
    }

    public ClientConfigCallback(CallCrypto c, String s1, String s2) {
        super();
        crypto = c;
        pushId = s1;
        platform = s2;
    }
}
