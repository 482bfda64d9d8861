/*
 * Runnable that answers a web request for a contact's identity fingerprint. It computes the
 * fingerprint for the request's jid from the account info and the identity store. If one exists,
 * it sends the serialized scannable form and the display text as a response of type 21; otherwise
 * it sends an error code. Finally it acknowledges the request.
 */
package com.NorviLin;

import com.NorviLin.protocol.BizCatalogRequest;

final class IdentityVerificationRunnable implements Runnable {

    private final String requestId;

    private final String id;

    private final WebActionHandler owner;

    private final BizCatalogRequest request;

    IdentityVerificationRunnable(WebActionHandler owner, BizCatalogRequest request, String requestId, String id) {
        super();
        this.owner = owner;
        this.request = request;
        this.requestId = requestId;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        String jid = this.request.jid;
        String key = this.requestId;
        String id = this.id;

        // The jid must be non-null and end with the user server suffix; any other jid gets code
        // 400, and a jid with no fingerprint gets 404.
        if (jid != null && jid.endsWith("s.whatsapp.net")) {
            org.whispersystems.libsignal.fingerprint.Fingerprint fingerprint = IdentityVerificationActivity.getFingerprint(handler.accountInfo, handler.identityStore, jid);
            if (fingerprint != null) {
                BizCatalogRequest result = new BizCatalogRequest();
                result.rawData = fingerprint.getScannableFingerprint().getSerialized();
                result.displayText = fingerprint.getDisplayableFingerprint().getDisplayText();
                handler.webSender.sendResponse(key, result, 21);
            } else {
                handler.webSender.sendError(key, 404);
            }
        } else {
            handler.webSender.sendError(key, 400);
        }

        // The acknowledgement follows the response or error on every path.
        handler.ackSender.sendAck(key, id, "web");
    }
}
