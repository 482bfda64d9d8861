/*
 * Runnable that answers a web request for per-participant receipt information on one message. It
 * checks for a jid and a message id, then loads the message and its receipt state. It builds a
 * response whose count is the message's recipient count for broadcast chats and 1 otherwise, and
 * whose items are receipt entries derived from each participant's receipt type. It sends that
 * response as type 17, or an error code, and always acknowledges.
 */
package com.NorviLin;

import com.NorviLin.jid.JidUtils;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.Map;

final class ParticipantStatusRunnable implements Runnable {

    private final BizCatalogRequest request;

    private final String requestId;

    private final String id;

    private final WebActionHandler owner;

    ParticipantStatusRunnable(WebActionHandler owner, BizCatalogRequest request, String requestId, String id) {
        super();
        this.owner = owner;
        this.request = request;
        this.requestId = requestId;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        BizCatalogRequest request = this.request;
        String requestId = this.requestId;
        String id = this.id;

        if (request.jid == null || request.id == null) {
            handler.webSender.sendError(requestId, 400);
        } else {
            // The key's boolean field is always true here, whatever the request says.
            Message2.MessageKey messageKey = new Message2.MessageKey(handler.jidFactory.parse(request.jid), true, request.id);
            Message2 message = handler.messageStore.getMessage(messageKey);
            ReceiptStore.ReceiptState receiptState = handler.receiptStore.getReceipts(messageKey);

            // A missing message gets 404 even when receipts were found for the key.
            if (message != null) {
                // Broadcast covers both plain and status broadcast jids; it also stops the lower
                // entry types from being added in the loop below.
                boolean broadcast = JidUtils.isBroadcast(request.jid) || JidUtils.isStatusBroadcast(request.jid);
                BizCatalogRequest result = new BizCatalogRequest();
                result.count = broadcast ? message.recipientCount : 1;
                result.items = new ArrayList<>(receiptState.entries.size());

                // Each receipt type found adds entries of type 4, 3 and/or 2 for the participant
                for (Map.Entry<String, ReceiptStore.UserReceipt> record : receiptState.entries.entrySet()) {
                    // Traced cases. Type 5 adds only entry 2. Type 8 adds entry 4 with its own
                    // timestamp, and for non-broadcast chats also entry 3 (timestamp 13) and entry
                    // 2 (timestamp 5). Type 13 adds entry 3, plus entry 2 for non-broadcast chats.
                    // Any other type adds nothing.
                    ReceiptStore.UserReceipt status = record.getValue();
                    int kind = status.getType();
                    if (kind != 5) {
                        if (kind != 8) {
                            if (kind != 13) {
                                continue;
                            }
                        } else {
                            result.items.add(
                                new BizCatalogRequest.ReceiptEntry(record.getKey(), 4, status.getTimestamp(kind))
                            );
                        }
                        if (13 == kind || !broadcast) {
                            result.items.add(
                                new BizCatalogRequest.ReceiptEntry(record.getKey(), 3, status.getTimestamp(13))
                            );
                        }
                    }

                    if (5 != kind && broadcast) {
                        continue;
                    }
                    result.items.add(
                        new BizCatalogRequest.ReceiptEntry(record.getKey(), 2, status.getTimestamp(5))
                    );
                }

                handler.webSender.sendResponse(requestId, result, 17);
            } else {
                handler.webSender.sendError(requestId, 404);
            }
        }

        handler.ackSender.sendAck(requestId, id, "web");
    }
}
