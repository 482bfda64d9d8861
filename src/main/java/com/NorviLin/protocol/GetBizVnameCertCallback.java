/*
 * Turns the server's reply to a verified-name certificate query into a call on
 * crypto.readerCallback: an error code goes to onGetBizVnameCertError with the queried jid, and a
 * valid verified_name child goes to onGetBizVnameCert with its jid, raw bytes, serial and parsed
 * level.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

/**
 * Handles a verified-name certificate query for one jid.
 */
public final class GetBizVnameCertCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String jid;

    @Override
    public final void onError(int code) {
        this.crypto.readerCallback.onGetBizVnameCertError(this.jid, code);
    }

    @Override
    public final void onSuccess(ProtocolNode node,
                          String id) throws ProtocolException2 {
        // A reply without a verified_name child throws.
        node = Preconditions.checkNotNull(node.getChild("verified_name"));
        // The reply's jid wins. The request's jid is used only when the reply has none.
        String certJid = node.getAttributeValue("jid", this.jid);
        String version = node.getAttributeValue("v", null);
        String vlevel = node.getAttributeValue("verified_level", null);
        // A missing serial is passed on as 0.
        long serial = node.getAttributeLong("serial", 0L);
        // Only version "1" with a level present is accepted. Anything else is logged and dropped,
        // with no callback.
        if ("1".equals(version) && (vlevel != null)) {
            // The certificate is the child's raw payload, passed on as the same array.
            byte[] data = node.data;
            int vl = CertLevel.parse(vlevel);
            this.crypto.readerCallback.onGetBizVnameCert(certJid, data, serial, vl);
        } else {
            Log.w("unknown vname cert payload version or vlevel: v=" + version + " vlevel=" + vlevel);
        }
    }

    /**
     * The request's jid is kept for error reports and as the fallback jid of a reply.
     */
    public GetBizVnameCertCallback(CallCrypto crypto_, String requestJid) {
        super();
        crypto = crypto_;
        jid = requestJid;
    }
}
