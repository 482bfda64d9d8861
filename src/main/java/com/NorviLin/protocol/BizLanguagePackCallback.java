/*
 * Handles the answer to one language pack request. The constructor keeps the requested locales,
 * the known hashes and the namespace, and both paths report to the StanzaDispatcher reached
 * through crypto.readerCallback. onError passes the error code. onSuccess reads the languagepack
 * child and passes its locale, hash, namespace and payload.
 */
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

    /**
     * crypto is used only to reach readerCallback when the answer arrives.
     */
    public BizLanguagePackCallback(CallCrypto crypto, String namespace, Locale[] locales, String[] haveHashes) {
        super();
        this.crypto = crypto;
        this.namespace = namespace;
        this.locales = locales;
        this.haveHashes = haveHashes;
    }

    @Override
    public final void onError(int code) {
        this.crypto.readerCallback.onGetBizLanguagePackError(this.locales, this.haveHashes, this.namespace, code);
    }

    @Override
    public final void onSuccess(ProtocolNode node,
                          String id) {
        // A reply without a languagepack child throws.
        node = Preconditions.checkNotNull(node.getChild("languagepack"));
        // A missing lg or lc becomes an empty string, so the Locale is still built.
        String lg = node.getAttributeValue("lg", "");
        String lc = node.getAttributeValue("lc", "");
        String hash = node.getAttributeValue("hash", null);
        // The namespace falls back to the one that was requested.
        String ns = node.getAttributeValue("ns", this.namespace);
        // The data may be null if the node carries no payload.
        byte[] data = node.data;

        // Passes both the requested locales and the Locale built from the answer. Example: lg "pt"
        // with lc "BR" gives new Locale("pt", "BR"), and with both missing it gives new Locale("",
        // "").
        this.crypto.readerCallback.onGetBizLanguagePack(this.locales, new Locale(lg, lc), hash, ns, data);
    }
}
