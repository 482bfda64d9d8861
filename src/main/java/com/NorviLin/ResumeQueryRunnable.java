/*
 * Runnable that brings a web client's chat list back in line with local state. For each chat the
 * client reports, it compares the client's mod tag, last message key and settings with local
 * values. From that it builds a response describing the change, a delete for chats gone locally,
 * or nothing when everything matches. Chats the client did not report are sent as new. All
 * responses go out as one list and the request is acknowledged; after that, message batches are
 * pushed for every chat queued in pendingChats.
 */
package com.NorviLin;

import android.text.TextUtils;
import android.util.Pair;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.data.MessageQueries;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageUtils;
import com.NorviLin.protocol.media.LinkMessage;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class ResumeQueryRunnable implements Runnable {

    private final BizCatalogRequest req;

    private final String requestId;

    private final String id;

    private final WebActionHandler owner;

    ResumeQueryRunnable(WebActionHandler owner, BizCatalogRequest req, String requestId, String id) {
        super();
        this.owner = owner;
        this.req = req;
        this.requestId = requestId;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        BizCatalogRequest request = this.req;
        String requestId = this.requestId;
        String requestId2 = this.id;
        List<BizCatalogRequest> responses = new ArrayList<>();
        // Each pair holds a chat and the key its messages load from; a null key means that chat's
        // latest messages are loaded instead.
        List<Pair<Jid, MessageKey>> pendingChats = new ArrayList<>();

        // Compare each chat known to the client with the local state
        Set<Jid> remainingChats = new HashSet<>(handler.chats.getChatJids());
        // Items are read as chat entries, each carrying the client's last key, mod tag, message
        // count and chat settings, which are compared with local values below.
        for (BizCatalogRequest.ChatEntry message : (List<BizCatalogRequest.ChatEntry>) request.items) {
            BizCatalogRequest req;
            MessageKey messageKey = message.lastKey;
            boolean clientArchived = message.archived;
            String chatJid = message.jid;
            Jid jid = handler.jidFactory.parse(message.jid);
            long clientMuteExpiration = message.muteExpiration;
            int clientUnreadCount = message.unreadCount;
            boolean clientReadOnly = message.readOnly;
            boolean clientHasPosition = message.hasPosition;
            long clientPinTime = message.pinTime;
            String clientFromJid = message.fromJid;
            String clientToJid = message.toJid;
            // A reported chat that no longer exists locally falls to the else branch and gets a
            // delete response with action 2.
            if (remainingChats.contains(jid)) {
                int messagesDirection;
                Message2 message2 = handler.chatMessages.getLastMessage(jid);
                // A mismatched mod tag uses direction 1 and queues the message found at offset
                // resolveCount(limit, client count), if there is one, as the load point.
                if (handler.chatState.getModTag(jid) != message.modTag) {
                    messagesDirection = 1;
                    req = handler.createChatResponse(jid, messagesDirection);
                    Message2 offsetMessage = handler.chatMessages.getMessageAtOffset(jid, WebActionHandler.resolveCount(req.limit, message.count));
                    if (offsetMessage != null) {
                        pendingChats.add(Pair.create(jid, offsetMessage.key));
                        req.hasMessages = true;
                    }

                    StringBuilder sb = new StringBuilder("qr_query/resume/clear/modtag/");
                    sb.append(jid);
                    sb.append(" count:");
                    sb.append(WebActionHandler.resolveCount(req.limit, message.count));
                    Log.i(sb.toString());
                } else {
                    // With equal mod tags and a local last message, there are four cases. No
                    // client key queues the chat from its latest messages. A key equal to the last
                    // one needs no structural change, so req stays null. A key found locally
                    // queues the messages after it. An unknown key falls back to the offset
                    // message with direction 3.
                    if (message2 != null) {
                        if (messageKey == null) {
                            messagesDirection = 0;
                            req = handler.createChatResponse(jid, messagesDirection);
                            pendingChats.add(Pair.create(jid, null));
                            req.hasMessages = true;
                        } else if (message2.key.equals(messageKey)) {
                            req = null;
                        } else if (handler.messageStore.getMessage(messageKey) != null) {
                            messagesDirection = 0;
                            req = handler.createChatResponse(jid, messagesDirection);
                            pendingChats.add(Pair.create(jid, messageKey));
                            req.hasMessages = true;
                            StringBuilder sb = new StringBuilder("qr_query/resume/conversations/");
                            sb.append(jid);
                            Log.i(sb.toString());
                        } else {
                            messagesDirection = 3;
                            req = handler.createChatResponse(jid, messagesDirection);
                            Message2 offsetMessage = handler.chatMessages.getMessageAtOffset(jid, WebActionHandler.resolveCount(req.limit, message.count));
                            if (offsetMessage != null) {
                                pendingChats.add(Pair.create(jid, offsetMessage.key));
                                req.hasMessages = true;
                            }

                            StringBuilder sb = new StringBuilder("qr_query/resume/ahead/");
                            sb.append(jid);
                            sb.append(" count:");
                            sb.append(WebActionHandler.resolveCount(req.limit, message.count));
                            Log.i(sb.toString());
                        }
                    } else {
                        // With no local message, a client that still holds a key gets a direction
                        // 1 response with nothing queued; otherwise req stays null.
                        if (messageKey != null) {
                            messagesDirection = 1;
                            req = handler.createChatResponse(jid, messagesDirection);
                            StringBuilder sb = new StringBuilder("qr_query/resume/clear/");
                            sb.append(jid);
                            Log.i(sb.toString());
                        } else {
                            req = null;
                        }
                    }
                }
            } else {
                req = new BizCatalogRequest();
                req.jid = chatJid;
                req.action = 2;
                StringBuilder sb = new StringBuilder("qr_query/resume/delete/");
                sb.append(jid);
                Log.i(sb.toString());
            }

            // Removing the chat here leaves remainingChats holding only chats the client never
            // reported.
            remainingChats.remove(jid);
            boolean archived = handler.chatState.isArchived(jid);
            long muteEnd = handler.chatSettings.getMuteSetting(jid).getEndTime();
            // Mute end is rounded down to whole seconds only for the comparison (12345 becomes
            // 12000) and -1 is kept; the unrounded value is what gets sent.
            long roundedMuteEnd = muteEnd != -1L ? 1000L * (muteEnd / 1000L) : muteEnd;

            // Only group chats can be read-only, and only when the participants store does not
            // report membership.
            boolean readOnly = JidUtils.isGroup(jid) && !handler.groupParticipants.isMember(jid);
            int unreadCount = handler.chatState.getUnreadCount(jid);
            boolean hasPosition = handler.chatPositions.getPosition(jid) != -1;
            long pinTime = handler.chatSettings.getPinTime(jid);

            LinkMessage linkMessage = handler.linkMessages.getForChat(jid);
            String mediaContactName = null;
            String mediaThumbnailVerificationToken = null;
            // If the chat's link message names the chat itself on one side, that side is cleared
            // so only the other party remains; for example, fromJid equal to chatJid leaves only
            // toJid.
            if (linkMessage != null) {
                mediaContactName = linkMessage.fromJid;
                mediaThumbnailVerificationToken = linkMessage.toJid;
                if (!TextUtils.equals(mediaContactName, chatJid)) {
                    if (TextUtils.equals(mediaThumbnailVerificationToken, chatJid)) {
                        mediaThumbnailVerificationToken = null;
                    }
                } else {
                    mediaContactName = null;
                }
            }

            boolean contactNameUnchanged = TextUtils.equals(mediaContactName, clientFromJid) && TextUtils.equals(mediaThumbnailVerificationToken, clientToJid);
            // Even without a structural change, a bare response is created when any setting or the
            // link pair differs from the client's copy.
            if (req == null) {
                if (archived != clientArchived || roundedMuteEnd != clientMuteExpiration || readOnly != clientReadOnly || clientUnreadCount != unreadCount || hasPosition != clientHasPosition || clientPinTime != pinTime || contactNameUnchanged ^ true) {
                    req = new BizCatalogRequest();
                    req.jid = chatJid;
                }
            }

            // Every response, created or reused, carries the current settings, and the unread
            // count goes into count.
            if (req != null) {
                req.archived = archived;
                req.muteExpiration = muteEnd;
                req.readOnly = readOnly;
                req.count = unreadCount;
                req.hasPosition = hasPosition;
                req.pinTime = pinTime;
                req.fromJid = mediaContactName;
                req.toJid = mediaThumbnailVerificationToken;

                responses.add(req);
            }
        }

        // Chats the client does not know yet
        Iterator<Jid> it = remainingChats.iterator();

        // Each chat the client lacks gets a direction 0 response and is always queued with a null
        // key; hasMessages is set only when a last message exists.
        while (it.hasNext()) {
            Jid chat = it.next();
            BizCatalogRequest response = handler.createChatResponse(chat, 0);
            response.archived = handler.chatState.isArchived(chat);
            // As with reported chats, the unrounded mute end is sent.
            response.muteExpiration = handler.chatSettings.getMuteSetting(chat).getEndTime();
            response.readOnly = JidUtils.isGroup(chat) && !handler.groupParticipants.isMember(chat);
            response.pinTime = handler.chatSettings.getPinTime(chat);
            responses.add(response);
            pendingChats.add(Pair.create(chat, null));
            if (handler.chatMessages.getLastMessage(chat) != null) {
                response.hasMessages = true;
            }

            LinkMessage linkMessage = handler.linkMessages.getForChat(chat);
            if (linkMessage != null) {
                // The link pair is filled from the side opposite the chat: when the chat is
                // fromJid only toJid is set, and when it is toJid only fromJid is set.
                if (chat.rawString.equals(linkMessage.fromJid)) {
                    response.toJid = linkMessage.toJid;
                } else if (chat.rawString.equals(linkMessage.toJid)) {
                    response.fromJid = linkMessage.fromJid;
                }
            }
        }

        String clientToken = handler.webSender.getClientToken();
        String version = handler.deviceInfo.getVersion();
        // The list is sent and acknowledged before any message batch below is pushed.
        handler.webSender.sendResponseList(requestId, responses, 6, false, clientToken, version, null);
        handler.ackSender.sendAck(requestId, requestId2, "web");

        for (Pair<Jid, MessageKey> pair : pendingChats) {
            int pushType;
            List<Message2> loadedMessages;
            MessageKey startKey;
            // A non-null key means the client gets messages newer than it; the number of newer
            // rows decides between a full load and a truncated one.
            if (pair.second != null) {
                MessageQueries queries = handler.messageQueries;
                Jid chat = pair.first;
                MessageKey key = pair.second;
                long rowId;
                if (key == null) {
                    rowId = queries.chatIndex.getFirstRowId(chat);
                } else {
                    rowId = MessageUtils.getRowId(queries.messageCache.get(key));
                }
                int newerCount;
                // A row id of 1 counts as no id, giving zero newer messages and therefore the
                // full-load path.
                if (rowId == 1L) {
                    Log.i("msgstore/getnewercount/ no id for " + key);
                    newerCount = 0;
                } else {
                    newerCount = queries.chatIndex.countNewer(chat, rowId);
                    Log.i("msgstore/getnewercount/" + chat + "/" + key + "/" + newerCount);
                }
                int unreadCount = handler.chatState.getUnreadCount(pair.first);
                if (newerCount >= 200) {
                    // Too many newer messages: only the unread ones and the last message are pushed
                    if (unreadCount > 0) {
                        pushType = 7;
                        // The unread pair supplies the first unread key as startKey and the unread
                        // messages as the batch.
                        Pair unread = handler.webMessages.getUnreadMessages(pair.first);
                        startKey = (MessageKey) unread.first;
                        loadedMessages = (List<Message2>) unread.second;
                    } else {
                        // With nothing unread, loadedMessages stays null, so the final push for
                        // this chat is skipped.
                        loadedMessages = null;
                        startKey = null;
                        pushType = 2;
                    }
                    Message2 message = handler.chatMessages.getLastMessage(pair.first);
                    List<Message2> newMessagesList = new ArrayList<>(1);
                    newMessagesList.add(message);
                    // The last message is pushed on its own right away as type 6, before the
                    // unread batch pushed at the end of the loop.
                    handler.webMessages.pushMessages(6, newMessagesList, true, false, null, null, null);
                } else {
                    loadedMessages = handler.messageQueries.getNewerMessages(pair.first, pair.second, null, null);
                    // When nothing is newer than the key, the key's own message is sent so the
                    // batch is not empty.
                    if (loadedMessages != null && loadedMessages.size() == 0) {
                        Message2 messages = handler.messageStore.getMessage(pair.second);
                        if (messages != null) {
                            loadedMessages.add(messages);
                        }
                    }
                    startKey = null;
                    pushType = 2;
                }
            } else {
                // With no key, the batch is the older messages fetched with a count of 20 before
                // the latest message, followed by the latest message itself.
                Message2 latestMessage = handler.chatMessages.getLastMessage(pair.first);
                if (latestMessage == null) {
                    loadedMessages = null;
                } else {
                    loadedMessages = handler.messageQueries.getOlderMessages(latestMessage.key, 20, null);
                    if (loadedMessages != null) {
                        loadedMessages.add(latestMessage);
                    }
                }
                startKey = null;
                pushType = 2;
            }
            // Chats whose load produced null push nothing here.
            if (loadedMessages != null) {
                handler.webMessages.pushMessages(pushType, loadedMessages, false, false, null, null, startKey);
            }
        }
    }
}
