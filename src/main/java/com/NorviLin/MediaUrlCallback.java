/*
 * Link preview listener that resolves a video URL for a web link request. When fetching reports
 * done and the preview is valid with a non-empty video url, that url is written into the request's
 * resolvedUrl and the request is sent back as a type 40 response; otherwise code 404 is sent. Both
 * paths then acknowledge.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.protocol.BizCatalogRequest;

final class MediaUrlCallback implements LinkPreviewFetcher.Listener {

    private final String requestId;

    private final String id;

    private final WebActionHandler owner;

    private final BizCatalogRequest.LinkRequest req;

    MediaUrlCallback(WebActionHandler owner, BizCatalogRequest.LinkRequest req, String requestId, String id) {
        super();
        this.owner = owner;
        this.req = req;
        this.requestId = requestId;
        this.id = id;
    }

    @Override
    public final void onFetched(LinkPreview preview, boolean done) {
        WebActionHandler handler = this.owner;
        BizCatalogRequest.LinkRequest req = this.req;
        String requestId = this.requestId;
        String id = this.id;

        // Calls with done false are ignored, so nothing is replied or acknowledged until the final
        // call.
        if (done) {
            String videoUrl = preview != null && preview.isValid() && preview.video != null ? preview.video.url : null;

            if (!TextUtils.isEmpty(videoUrl)) {
                req.resolvedUrl = videoUrl;
                handler.webSender.sendResponse(requestId, req, 40);
                handler.ackSender.sendAck(requestId, id, "web");
            } else {
                handler.webSender.sendError(requestId, 404);
                handler.ackSender.sendAck(requestId, id, "web");
            }
        }
    }
}
