/*
 * Link preview listener that answers a web link preview request once fetching is done. A valid
 * preview is sent back as a type 22 response with its title, description, thumbnail and url plus
 * the stored key, and mediaType is "video" only when the preview has a video. Otherwise code 404
 * is sent. Both paths acknowledge.
 */
package com.NorviLin;

import com.NorviLin.protocol.BizCatalogRequest;

final class ThumbnailCallback implements LinkPreviewFetcher.Listener {

    private final String jid;

    private final String requestId;

    private final String id;

    private final WebActionHandler owner;

    ThumbnailCallback(WebActionHandler owner, String jid, String requestId, String id) {
        super();
        this.owner = owner;
        this.jid = jid;
        this.requestId = requestId;
        this.id = id;
    }

    @Override
    public final void onFetched(LinkPreview preview, boolean done) {
        WebActionHandler handler = this.owner;
        String jid = this.jid;
        String requestId = this.requestId;
        String id = this.id;

        // Calls with done false send nothing; only the final call replies.
        if (done) {
            if (preview != null && preview.isValid()) {
                BizCatalogRequest response = new BizCatalogRequest();
                response.title = preview.title;
                response.displayText = preview.description;
                response.rawData = preview.thumbnail;
                response.text = preview.url;
                // The id field carries the value passed in as jid, which ThumbnailFetchTask sets
                // to the raw URL it found in the text.
                response.id = jid;
                String mediaType = null;
                if (preview.video != null) {
                    mediaType = "video";
                }
                response.mediaType = mediaType;
                handler.webSender.sendResponse(requestId, response, 22);
                handler.ackSender.sendAck(requestId, id, "web");
            } else {
                handler.webSender.sendError(requestId, 404);
                handler.ackSender.sendAck(requestId, id, "web");
            }
        }
    }
}
