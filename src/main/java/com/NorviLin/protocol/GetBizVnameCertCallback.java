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
    public final void onError(int paramInt) {
        this.crypto.readerCallback.onGetBizVnameCertError(this.jid, paramInt);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode,
                          String paramString) throws ProtocolException2 {
        // A reply without a verified_name child throws.
        paramProtocolNode = Preconditions.checkNotNull(paramProtocolNode.getChild("verified_name"));
        // The reply's jid wins. The request's jid is used only when the reply has none.
        String tag = paramProtocolNode.getAttributeValue("jid", this.jid);
        String var = paramProtocolNode.getAttributeValue("v", null);
        String vlevel = paramProtocolNode.getAttributeValue("verified_level", null);
        long serial = paramProtocolNode.getAttributeLong("serial", 0L);
        // Only version "1" with a level present is accepted. Anything else is logged and dropped,
        // with no callback.
        if ("1".equals(var) && (vlevel != null)) {
            byte[] data = paramProtocolNode.data;
            int vl = CertLevel.parse(vlevel);
            this.crypto.readerCallback.onGetBizVnameCert(tag, data, serial, vl);
        } else {
            Log.w("unknown vname cert payload version or vlevel: v=" + var + " vlevel=" + vlevel);
        }
    }

    public GetBizVnameCertCallback(CallCrypto crypto_, String str) {
        super();
        crypto = crypto_;
        jid = str;
    }
}
