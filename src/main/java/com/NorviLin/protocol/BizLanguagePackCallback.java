package com.NorviLin.protocol;

import com.lanvedor.util.Preconditions;

import java.util.Locale;

/**
 * Handles a language pack fetch. The requested locales and the hashes the client already has are
 * sent back in both paths.
 */
public final class BizLanguagePackCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String namespace;
    final Locale[] locales;
    final String[] haveHashes;

    public BizLanguagePackCallback(CallCrypto crypto, String str, Locale[] localeArr, String[] strArr) {
        super();
        this.crypto = crypto;
        this.namespace = str;
        this.locales = localeArr;
        this.haveHashes = strArr;
    }

    @Override
    public final void onError(int paramInt) {
        this.crypto.readerCallback.onGetBizLanguagePackError(this.locales, this.haveHashes, this.namespace, paramInt);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode,
                          String paramString) {
        // A reply without a languagepack child throws.
        paramProtocolNode = Preconditions.checkNotNull(paramProtocolNode.getChild("languagepack"));
        // A missing lg or lc becomes an empty string, so the Locale is still built.
        String lg = paramProtocolNode.getAttributeValue("lg", "");
        String lc = paramProtocolNode.getAttributeValue("lc", "");
        String hash = paramProtocolNode.getAttributeValue("hash", null);
        // The namespace falls back to the one that was requested.
        String ns = paramProtocolNode.getAttributeValue("ns", this.namespace);
        // The data may be null if the node carries no payload.
        byte[] data = paramProtocolNode.data;

        this.crypto.readerCallback.onGetBizLanguagePack(this.locales, new Locale(lg, lc), hash, ns, data);
    }
}
