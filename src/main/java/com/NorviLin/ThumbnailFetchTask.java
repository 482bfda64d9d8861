/*
 * Runnable that starts a link preview for the first URL found in a request's text, using the
 * owner's main handler and web page client and handing the result to a ThumbnailCallback. Requests
 * with no text, or with text that contains no URL, get code 400 and an immediate ack.
 */
package com.NorviLin;

import com.NorviLin.protocol.BizCatalogRequest;

final class ThumbnailFetchTask implements Runnable {

    private final WebActionHandler owner;

    private final String jid;

    private final String id;

    private final BizCatalogRequest req;

    ThumbnailFetchTask(WebActionHandler owner, BizCatalogRequest req, String jid, String id) {
        super();
        this.owner = owner;
        this.req = req;
        this.jid = jid;
        this.id = id;
    }

    public final void run() {
        if (this.req.text != null) {
            String directPath = com.lanvedor.util.LinkUtils.findUrl(this.req.text);
            if (directPath != null) {
                String url = com.lanvedor.util.LinkUtils.normalizeUrl(directPath);
                // The raw URL becomes the callback's key and this task's jid becomes its request
                // id, while only the normalized URL is fetched; returning here skips the ack,
                // which the callback sends.
                LinkPreviewFetcher.fetch(this.owner.mainHandler, this.owner.webPageClient, url, new ThumbnailCallback(owner, directPath, jid, id));
                return;
            }
            this.owner.webSender.sendError(this.jid, 400);
            this.owner.ackSender.sendAck(this.jid, this.id, "web");
            return;
        }
        this.owner.webSender.sendError(this.jid, 400);
        this.owner.ackSender.sendAck(this.jid, this.id, "web");
    }
}
