/*
 * Runnable that serves a web request for a page of one chat's messages, optionally filtered by
 * media type. It builds an anchor key from the request's id. When readOnly is set, it reads
 * messages newer than that anchor; otherwise it reads messages older than the anchor, or older
 * than the chat's last visible message when there is no anchor. The list is sent with an optional
 * media info map, or code 404 is sent when no list came back, and the request is always
 * acknowledged.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageUtils;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.LinkMessage;
import com.NorviLin.protocol.media.WebPageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MediaListRunnable implements Runnable {

    private final BizCatalogRequest req;

    private final boolean includeMedia;

    private final String jid;

    private final WebActionHandler owner;

    private final String id;

    public MediaListRunnable(WebActionHandler owner, BizCatalogRequest req, boolean includeMedia, String jid, String id) {
        super();
        this.owner = owner;
        this.req = req;
        this.includeMedia = includeMedia;
        this.jid = jid;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        String jid = this.jid;
        String id = this.id;
        BizCatalogRequest request = this.req;
        boolean mediaType = this.includeMedia;
        Message2.MessageKey m;
        // The anchor key combines the parsed chat jid, the request's archived flag and its id;
        // without an id there is no anchor.
        if (request.id != null) {
            m = new Message2.MessageKey(handler.jidFactory.parse(request.jid), request.archived, request.id);
        } else {
            m = null;
        }

        List<Message2> messages = null;
        HashMap<String, String> sender = null;

        String mt = request.mediaType;
        // This branch needs an anchor that exists in the store; a null key or a missing message
        // leaves messages null, so 404 is sent.
        if (request.readOnly) {
            if (m != null && handler.messageStore.getMessage(m) != null) {
                if (mt == null) {
                    if (mediaType) {
                        mt = "all_media";
                    } else {
                        mt = null;
                    }
                }
                messages = handler.messageQueries.getNewerMessages(handler.jidFactory.parse(request.jid), m, request.count, mt);
            }
        } else {
            String typeFilter;
            // An explicit media type wins; otherwise includeMedia picks "all_media", and false
            // means no filter.
            if (mt != null) {
                typeFilter = mt;
            } else if (mediaType) {
                typeFilter = "all_media";
            } else {
                typeFilter = null;
            }

            if (m != null) {
                messages = handler.messageQueries.getOlderMessages(m, request.count, typeFilter);
            } else {
                Message2 latest = handler.chatMessages.getLastVisibleMessage(handler.jidFactory.parse(request.jid));
                if (latest != null) {
                    Message2.MessageKey lastMessageKey = latest.key;
                    messages = handler.messageQueries.getOlderMessages(lastMessageKey, request.count, typeFilter);
                    // The latest message is appended only when it fits the request. Without
                    // includeMedia it is always added. With includeMedia it must have a media
                    // type, or be an image when "document" was asked for, or be a web page or link
                    // message with a url when "url" was asked for.
                    boolean canBeDocument = "document".equals(mt) && latest instanceof ImageMessage;
                    boolean canBeUrl = "url".equals(mt) && (latest instanceof WebPageMessage && ((WebPageMessage) latest).url != null || latest instanceof LinkMessage && ((LinkMessage) latest).url != null);

                    if (messages != null && (!mediaType || canBeDocument || canBeUrl || MessageUtils.isMedia(latest.mediaType))) {
                        messages.add(latest);
                    }

                    // The chat's media info map is fetched only for media listings with no
                    // explicit type.
                    if (mediaType && TextUtils.isEmpty(mt)) {
                        sender = handler.messageQueries.getMediaInfo(request.jid);
                    }
                } else {
                    // A chat with no visible message yields an empty list, so the client gets an
                    // empty reply instead of 404.
                    messages = new ArrayList<>();
                }
            }
        }

        if (messages != null) {
            handler.webMessages.sendMessageList(jid, messages, request.complete, sender);
        } else {
            handler.webSender.sendError(jid, 404);
        }

        handler.ackSender.sendAck(jid, id, "web");
    }
}
