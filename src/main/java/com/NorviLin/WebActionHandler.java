/*
 * Dispatches the linked web client's requests. handle reads a stanza's attributes into a
 * BizCatalogRequest, picks a task by type and runs it on one worker thread, so tasks never
 * overlap. Every WebClient field is an alias of the one webSender, so the set of tags being
 * handled, the deadlines of server-bound requests and all outgoing stanzas share one state.
 * IqSender tracks a tag before it sends its iq; the server's answer finishes the tag through the
 * callbacks, and otherwise flush answers 408 on the main looper.
 */
package com.NorviLin;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ChatMessageIndex;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageQueries;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.messaging.WebSession;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.RequestInfo;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.media.LinkMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.UserAgentProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the linked web client. Its requests come over the chat connection as
 * &lt;web from=client id tag type .../&gt;; each is acked with &lt;ack class=web id tag/&gt; and
 * answered to the client as &lt;web to=client tag code|type&gt;. A request that needs the server is
 * tracked by its tag until the server answers it, or it times out with 408.
 */
public final class WebActionHandler {
    /**
     * How long a server-bound request may stay tracked before flush answers it with 408. It is
     * also the delay refresh posts, so the countdown is measured from the most recent track call.
     */
    private static final long TIMEOUT_MS = 20000L;
    /** Messages a chat's page holds, as the web client pages them. */
    private static final int PAGE_LIMIT = 20;
    /**
     * volatile so the unlocked check in getInstance never sees a partly built instance.
     */
    private static volatile WebActionHandler instance;
    /**
     * A single thread, so request tasks run one at a time in the order handle queued them; a slow
     * task delays every later one.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> new Thread(task, "WebActionHandler"));
    private final MessageChannel channel = MessageChannel.getInstance();
    /**
     * Runs the expiry flush, and is also handed to LinkPreviewFetcher.fetch for media_url
     * requests.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A thread of its own, passed to LinkPreviewFetcher.fetch, separate from the request worker.
     */
    final ExecutorService webPageClient = Executors.newSingleThreadExecutor(task -> new Thread(task, "LinkPreviewFetcher"));
    /**
     * The only WebClient. ackSender, requestTracker, cache, messageNotifier and webMessages are
     * the same object, so its handling set and deadlines are shared by every path that uses any of
     * these names.
     */
    final WebClient webSender = new WebClient();
    final WebClient ackSender = webSender;
    final WebClient requestTracker = webSender;
    final WebClient cache = webSender;
    final WebClient messageNotifier = webSender;
    final IqSender xmppSender = new IqSender();
    final ConnectionSession.State connectionState = ConnectionSession.getInstance().state;
    final ContactStore contacts = ContactStore.getInstance();
    final AppConfig2 profile = AppConfig2.getInstance();
    final AppConfig2 accountInfo = profile;
    final AxolotlStore identityStore = AxolotlStore.getInstance();
    final JobQueue jobManager = JobQueue.getInstance();
    final StatusPrivacyStore statusPrivacy = StatusPrivacyStore.getInstance();
    final MessageSender messageSender = MessageSender.getInstance();
    final MessageStore messageStore = MessageStore.getInstance();
    final ReceiptStore receiptStore = ReceiptStore.getInstance();
    final JidFactory jidFactory = JidFactory.getInstance();
    final WebSession webSession = WebSession.getInstance();
    final WebClient webMessages = webSender;
    final ChatRepository chats = ChatRepository.getInstance();
    final ChatStore chatState = ChatStore.getInstance();
    final ChatStore chatPositions = chatState;
    final ChatMuteStore chatSettings = ChatMuteStore.getInstance();
    final GroupParticipantsStore groupParticipants = GroupParticipantsStore.getInstance();
    final ChatMessages chatMessages = new ChatMessages();
    final ChatMessages linkMessages = chatMessages;
    final MessageQueries messageQueries = MessageQueries.INSTANCE;
    final UserAgentProvider deviceInfo = UserAgentProvider.getInstance();

    /**
     * Built lazily on the first call; the second null check inside the lock stops two racing
     * threads from each building an instance.
     */
    public static WebActionHandler getInstance() {
        if (instance == null) {
            synchronized (WebActionHandler.class) {
                if (instance == null) {
                    instance = new WebActionHandler();
                }
            }
        }
        return instance;
    }

    /** One request stanza from the web client; a request whose tag is still being handled is dropped. */
    public void handle(ProtocolNode node) {
        String id = node.getAttribute("id");
        String tag = node.getAttribute("tag");
        String type = node.getAttribute("type");
        // Every stanza, including one dropped just below, is passed to webSession.connect with its
        // from attribute.
        webSession.connect(node.getAttribute("from"));
        // add returns false when the tag is already in handling, so a repeat of a tag that is
        // still being worked on is dropped with no answer or ack. A missing id or tag is dropped
        // the same way.
        if (id == null || tag == null || !webSender.handling.add(tag)) {
            return;
        }
        Log.i("app/xmpp/recv/web_action/" + type + " " + tag);
        // One BizCatalogRequest carries the shared jid, msg_id and text attributes; the cases
        // below fill in the rest for their type.
        BizCatalogRequest request = new BizCatalogRequest();
        request.jid = node.getAttribute("jid");
        request.id = node.getAttribute("msg_id");
        request.text = node.getAttribute("text");
        Runnable action;
        // String.valueOf turns a missing type into the text null, which falls to default and gets
        // a 400 answer instead of throwing NullPointerException in the switch.
        switch (String.valueOf(type)) {
            case "set_push_name":
                action = new SetPushNameRunnable(this, node.getAttribute("name"), tag, id);
                break;
            case "picture":
                // Without a jid there is nothing to query, so action stays null and the request is
                // answered with 400.
                action = request.jid == null ? null : new ContactQueryRunnable(this, tag, jidFactory.parse(request.jid), id);
                break;
            case "identity":
                action = new IdentityVerificationRunnable(this, request, tag, id);
                break;
            case "receipts":
                action = new ParticipantStatusRunnable(this, request, tag, id);
                break;
            case "preview":
                action = new ThumbnailFetchTask(this, request, tag, id);
                break;
            case "media_url": {
                // Takes the first URL found in the text. The link keeps it as found, while the
                // fetch uses the normalized form; when no URL is found the request is answered
                // with 400.
                String url = com.lanvedor.util.LinkUtils.findUrl(request.text);
                BizCatalogRequest.LinkRequest link = new BizCatalogRequest.LinkRequest();
                link.text = url;
                action = url == null ? null : () -> LinkPreviewFetcher.fetch(mainHandler, webPageClient, com.lanvedor.util.LinkUtils.normalizeUrl(url), new MediaUrlCallback(this, link, tag, id));
                break;
            }
            case "status_privacy": {
                ArrayList<String> jids = new ArrayList<>();
                for (ProtocolNode user : node.getChildren("user")) {
                    jids.add(user.getAttribute("jid"));
                }
                // A missing or non-numeric mode parses to 0, and the value is clamped to 0..2, so
                // 5 becomes 2 and -1 becomes 0. Only this type is acked here, before its task
                // runs; a user child without a jid adds null to the list.
                action = new StatusPrivacyListRunnable(this, Math.max(0, Math.min(2, parseInt(node.getAttribute("mode")))), jids, tag);
                ackSender.sendAck(tag, id, "web");
                break;
            }
            case "resume":
                // The client's chats come as chat children; parseChats reads them and skips any
                // without a jid.
                request.items = parseChats(node);
                action = new ResumeQueryRunnable(this, request, tag, id);
                break;
            case "messages":
            case "media":
                // from_me is carried in request.archived and newer in request.readOnly. A missing
                // flag reads as false and a missing or bad count as 0; the media type gets the
                // same task with its media flag set.
                request.archived = Boolean.parseBoolean(node.getAttribute("from_me"));
                request.readOnly = Boolean.parseBoolean(node.getAttribute("newer"));
                request.complete = Boolean.parseBoolean(node.getAttribute("complete"));
                request.count = parseInt(node.getAttribute("count"));
                request.mediaType = node.getAttribute("media_type");
                action = request.jid == null ? null : new MediaListRunnable(this, request, "media".equals(type), tag, id);
                break;
            default:
                action = null;
        }
        // Reached for an unknown type or a missing required attribute. The tag is released first,
        // so a retry with it is not dropped, and then the request is answered with 400 and acked.
        if (action == null) {
            webSender.clear(tag);
            rejectRequest(id, tag, 400);
            return;
        }
        Runnable task = action;
        // After the task runs, the tag is released unless the task left it tracked for a server
        // answer; a tracked tag stays in handling at this point.
        worker.execute(() -> {
            task.run();
            if (!webSender.isPending(tag)) {
                webSender.clear(tag);
            }
        });
    }

    /** Answers the request with code and acks it. */
    void rejectRequest(String id, String tag, int code) {
        // The error answer carries only the tag and the code, with no body, and it is sent before
        // the ack.
        webSender.sendError(tag, code);
        ackSender.sendAck(tag, id, "web");
    }

    /** A chat entry of a resume answer: the chat's page limit, and action 0 new messages, 1 cleared, 3 reloaded. */
    BizCatalogRequest createChatResponse(Jid jid, int action) {
        BizCatalogRequest response = new BizCatalogRequest();
        response.jid = jid.rawString;
        response.action = action;
        response.limit = PAGE_LIMIT;
        return response;
    }

    /** How many of a chat's newest messages to send again: as many as the client held, up to the limit. */
    static int resolveCount(int limit, int count) {
        // A count of 0 or below falls back to the limit. With limit 20: count 0 gives 20, count 5
        // gives 5 and count 35 gives 20.
        return count > 0 ? Math.min(count, limit) : limit;
    }

    /** The &lt;chat jid modtag count unread archived mute read_only has_position pin from to last_id last_from_me/&gt; children of a resume query. */
    private List<BizCatalogRequest.ChatEntry> parseChats(ProtocolNode node) {
        List<BizCatalogRequest.ChatEntry> entries = new ArrayList<>();
        for (ProtocolNode chat : node.getChildren("chat")) {
            BizCatalogRequest.ChatEntry entry = new BizCatalogRequest.ChatEntry();
            entry.jid = chat.getAttribute("jid");
            // A chat without a jid is skipped rather than rejected, so the list can be shorter
            // than the children.
            if (entry.jid == null) {
                continue;
            }
            // Missing or non-numeric numbers become 0 through the helpers below, and
            // Boolean.parseBoolean reads a missing flag as false.
            entry.modTag = parseInt(chat.getAttribute("modtag"));
            entry.count = parseInt(chat.getAttribute("count"));
            entry.unreadCount = parseInt(chat.getAttribute("unread"));
            entry.archived = Boolean.parseBoolean(chat.getAttribute("archived"));
            entry.muteExpiration = parseLong(chat.getAttribute("mute"));
            entry.readOnly = Boolean.parseBoolean(chat.getAttribute("read_only"));
            entry.hasPosition = Boolean.parseBoolean(chat.getAttribute("has_position"));
            entry.pinTime = parseLong(chat.getAttribute("pin"));
            entry.fromJid = chat.getAttribute("from");
            entry.toJid = chat.getAttribute("to");
            String lastId = chat.getAttribute("last_id");
            // lastKey stays null when the client sent no last_id; a missing last_from_me means the
            // message was not from me.
            if (lastId != null) {
                entry.lastKey = new MessageKey(jidFactory.parse(entry.jid), Boolean.parseBoolean(chat.getAttribute("last_from_me")), lastId);
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Long.parseLong throws NumberFormatException for null, non-numeric and out-of-range text
     * alike, so an absent attribute and garbage both yield 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Same rule for int: null, text such as x, or 3000000000, which is past the int range, all
     * yield 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The web client's side of the connection: answers, acks, tracked requests and the tags being handled. */
    final class WebClient {
        /**
         * Read from the current session at every call, so each stanza is addressed to whichever
         * client is connected when it goes out; with no session it returns null.
         */
        String clientJid() {
            WebSession.Session session = webSession.session;
            return session == null ? null : session.id;
        }

        String getClientToken() {
            WebSession.Session session = webSession.session;
            return session == null ? null : session.token;
        }
        /**
         * Concurrent because handle adds on the caller's thread while the worker removes. A tag
         * being in the set means a request with that tag is still being worked on.
         */
        final Set<String> handling = ConcurrentHashMap.newKeySet();
        /**
         * Maps a tag to its absolute deadline in epoch milliseconds. isPending and complete check
         * whether a tag is present here.
         */
        private final Map<String, Long> deadlines = new ConcurrentHashMap<>();
        /**
         * Kept as one Runnable instance so that removeCallbacks in refresh can find and cancel the
         * pending post.
         */
        private final Runnable expiry = this::flush;

        boolean isPending(String tag) {
            return deadlines.containsKey(tag);
        }

        void track(String tag) {
            // The deadline is now plus 20000 ms, and refresh then moves the single pending flush
            // to 20 s from now. So a request tracked at 0 s and another tracked at 10 s are both
            // answered 408 by one flush at about 30 s.
            deadlines.put(tag, System.currentTimeMillis() + TIMEOUT_MS);
            refresh();
        }

        void sendError(String tag, int code) {
            send(tag, new Attribute("code", String.valueOf(code)), null);
        }

        void sendResponse(String tag, BizCatalogRequest response, int type) {
            // The response type goes in the type attribute, and the encoded response is the only
            // child.
            send(tag, new Attribute("type", String.valueOf(type)), new ProtocolNode[]{encode(response)});
        }

        void sendAck(String tag, String id, String kind) {
            // kind fills the class attribute; handle and rejectRequest pass web.
            channel.sendNode(new ProtocolNode("ack", new Attribute[]{new Attribute("class", kind), new Attribute("id", id), new Attribute("tag", tag), new Attribute("to", clientJid())}));
        }

        /** Answers a tracked request with code. */
        void complete(String tag, int code) {
            // remove returns null when flush has already timed the tag out or complete has already
            // run for it, so a late or repeated answer sends nothing.
            if (deadlines.remove(tag) != null) {
                sendError(tag, code);
            }
        }

        /** Answers 408 to the tracked requests past their time. */
        void flush() {
            // Runs on the main looper, and entries whose deadline has not yet come stay in the
            // map. The iterator's remove keeps the walk valid, and ConcurrentHashMap iteration
            // does not throw when track adds entries meanwhile.
            long now = System.currentTimeMillis();
            for (Iterator<Map.Entry<String, Long>> it = deadlines.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> entry = it.next();
                if (entry.getValue() <= now) {
                    it.remove();
                    sendError(entry.getKey(), 408);
                }
            }
        }

        /** Schedules the next flush while requests are tracked. */
        void refresh() {
            // The pending flush is cancelled first, so there is never more than one; when nothing
            // is tracked, no new flush is posted.
            mainHandler.removeCallbacks(expiry);
            if (!deadlines.isEmpty()) {
                mainHandler.postDelayed(expiry, TIMEOUT_MS);
            }
        }

        /** Forgets a handled request tag. */
        void clear(String tag) {
            handling.remove(tag);
        }

        /** Answers a resume query with its chat entries, the client's token and the app's version; more set when another list follows. */
        void sendResponseList(String tag, List<BizCatalogRequest> responses, int type, boolean more, String token, String version, String ref) {
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("to", clientJid()));
            attributes.add(new Attribute("tag", tag));
            attributes.add(new Attribute("type", String.valueOf(type)));
            // Null values are skipped, so more appears only when it is true, and token, version
            // and ref appear only when they are given.
            for (String[] pair : new String[][]{{"more", more ? "true" : null}, {"token", token}, {"version", version}, {"ref", ref}}) {
                if (pair[1] != null) {
                    attributes.add(new Attribute(pair[0], pair[1]));
                }
            }
            List<ProtocolNode> children = new ArrayList<>();
            for (BizCatalogRequest response : responses) {
                children.add(encodeChat(response));
            }
            channel.sendNode(new ProtocolNode("web", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0])));
        }

        /** A page of a chat's messages, oldest first, with the chat's media counts when given. */
        void sendMessageList(String tag, List<Message2> messages, boolean complete, HashMap<String, String> mediaCounts) {
            // The media counts follow the message nodes as media children, one per type, with the
            // type and count taken from each map entry.
            List<ProtocolNode> children = encodeMessages(messages);
            if (mediaCounts != null) {
                for (Map.Entry<String, String> count : mediaCounts.entrySet()) {
                    children.add(new ProtocolNode("media", new Attribute[]{new Attribute("type", count.getKey()), new Attribute("count", count.getValue())}));
                }
            }
            channel.sendNode(new ProtocolNode("web", new Attribute[]{new Attribute("to", clientJid()), new Attribute("tag", tag), new Attribute("type", "messages"),
                    new Attribute("complete", String.valueOf(complete))}, children.toArray(new ProtocolNode[0])));
        }

        /** Pushes messages the client did not ask for (type 2 a chat's page, 6 a chat's last message, 7 its unread ones from start). */
        void pushMessages(int type, List<Message2> messages, boolean last, boolean replace, String tag, String ref, MessageKey start) {
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("to", clientJid()));
            attributes.add(new Attribute("type", String.valueOf(type)));
            attributes.add(new Attribute("last", String.valueOf(last)));
            attributes.add(new Attribute("replace", String.valueOf(replace)));
            // start_id carries the id of the message just before the unread run. tag, ref and
            // start_id are left out when they are null.
            for (String[] pair : new String[][]{{"tag", tag}, {"ref", ref}, {"start_id", start == null ? null : start.id}}) {
                if (pair[1] != null) {
                    attributes.add(new Attribute(pair[0], pair[1]));
                }
            }
            channel.sendNode(new ProtocolNode("web", attributes.toArray(new Attribute[0]), encodeMessages(messages).toArray(new ProtocolNode[0])));
        }

        /** The chat's unread messages, oldest first, and the key of the message before them (null when all are unread). */
        Pair<MessageKey, List<Message2>> getUnreadMessages(Jid jid) {
            // The offset counts back from the newest message. With 3 unread, offsets 0 to 2 are
            // the unread ones, so offset 3 is the last read message and the messages newer than it
            // are the 3 unread.
            Message2 start = chatMessages.getMessageAtOffset(jid, chatState.getUnreadCount(jid));
            if (start != null) {
                return Pair.create(start.key, messageQueries.getNewerMessages(jid, start.key, null, null));
            }
            // When there is no message at that offset, the whole chat is returned: the messages
            // older than the last one, then the last one itself. A chat with no last message
            // yields an empty list.
            Message2 last = chatMessages.getLastMessage(jid);
            List<Message2> messages = last == null ? new ArrayList<>() : messageQueries.getOlderMessages(last.key, Integer.MAX_VALUE, null);
            if (last != null) {
                messages.add(last);
            }
            return Pair.create(null, messages);
        }

        private List<ProtocolNode> encodeMessages(List<Message2> messages) {
            List<ProtocolNode> nodes = new ArrayList<>();
            for (Message2 message : messages) {
                List<Attribute> attributes = new ArrayList<>();
                attributes.add(new Attribute("jid", message.key.remoteJid.rawString));
                attributes.add(new Attribute("id", message.key.id));
                attributes.add(new Attribute("from_me", String.valueOf(message.key.fromMe)));
                attributes.add(new Attribute("t", String.valueOf(message.timestamp)));
                attributes.add(new Attribute("type", String.valueOf(message.mediaType)));
                // The text attribute is left out when getText is null; all the other attributes
                // are always present, and the type comes from mediaType.
                if (message.getText() != null) {
                    attributes.add(new Attribute("text", message.getText()));
                }
                nodes.add(new ProtocolNode("message", attributes.toArray(new Attribute[0])));
            }
            return nodes;
        }

        private ProtocolNode encodeChat(BizCatalogRequest chat) {
            List<Attribute> attributes = new ArrayList<>();
            // The unread attribute comes from chat.count. Since String.valueOf never returns null,
            // only jid, from and to can be omitted.
            for (String[] pair : new String[][]{{"jid", chat.jid}, {"action", String.valueOf(chat.action)}, {"archived", String.valueOf(chat.archived)},
                    {"mute", String.valueOf(chat.muteExpiration)}, {"read_only", String.valueOf(chat.readOnly)}, {"unread", String.valueOf(chat.count)},
                    {"has_position", String.valueOf(chat.hasPosition)}, {"pin", String.valueOf(chat.pinTime)}, {"has_messages", String.valueOf(chat.hasMessages)},
                    {"from", chat.fromJid}, {"to", chat.toJid}}) {
                if (pair[1] != null) {
                    attributes.add(new Attribute(pair[0], pair[1]));
                }
            }
            return new ProtocolNode("chat", attributes.toArray(new Attribute[0]));
        }

        /** Tells the client that messages changed; replace set when the first stands in for the others. */
        void notifyChange(Message2 first, Message2 second, Message2 third, boolean replace) {
            List<ProtocolNode> keys = new ArrayList<>();
            // Null messages are skipped, so between zero and three message keys go out. The stanza
            // has no tag because it answers no request.
            for (Message2 message : new Message2[]{first, second, third}) {
                if (message != null) {
                    keys.add(new ProtocolNode("message", new Attribute[]{new Attribute("jid", message.key.remoteJid.rawString), new Attribute("id", message.key.id), new Attribute("from_me", String.valueOf(message.key.fromMe))}));
                }
            }
            channel.sendNode(new ProtocolNode("web", new Attribute[]{new Attribute("to", clientJid()), new Attribute("type", "change"), new Attribute("replace", String.valueOf(replace))}, keys.toArray(new ProtocolNode[0])));
        }

        private void send(String tag, Attribute kind, ProtocolNode[] body) {
            // Every tagged answer is a web node addressed to the current client, holding the tag
            // and exactly one kind attribute, either code or type.
            channel.sendNode(new ProtocolNode("web", new Attribute[]{new Attribute("to", clientJid()), new Attribute("tag", tag), kind}, body));
        }

        private ProtocolNode encode(BizCatalogRequest response) {
            List<Attribute> attributes = new ArrayList<>();
            // count is always present as a number. url is read only from a LinkRequest, and any
            // other null field is left out.
            for (String[] pair : new String[][]{{"jid", response.jid}, {"id", response.id}, {"title", response.title}, {"text", response.text},
                    {"display_text", response.displayText}, {"media_type", response.mediaType}, {"count", String.valueOf(response.count)},
                    {"url", response instanceof BizCatalogRequest.LinkRequest ? ((BizCatalogRequest.LinkRequest) response).resolvedUrl : null}}) {
                if (pair[1] != null) {
                    attributes.add(new Attribute(pair[0], pair[1]));
                }
            }
            List<ProtocolNode> children = new ArrayList<>();
            if (response.items != null) {
                // Only ReceiptEntry items become receipt children; items of any other type are
                // left out of the answer.
                for (Object item : response.items) {
                    if (item instanceof BizCatalogRequest.ReceiptEntry) {
                        BizCatalogRequest.ReceiptEntry receipt = (BizCatalogRequest.ReceiptEntry) item;
                        children.add(new ProtocolNode("receipt", new Attribute[]{new Attribute("jid", receipt.jid), new Attribute("type", String.valueOf(receipt.type)), new Attribute("t", String.valueOf(receipt.timestamp))}));
                    }
                }
            }
            if (response.rawData != null) {
                // rawData becomes the body of a data child.
                children.add(new ProtocolNode("data", null, response.rawData));
            }
            return new ProtocolNode("response", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0]));
        }
    }

    /** A chat's messages as the web client's queries need them: the last one and the one some rows back. */
    final class ChatMessages {
        Message2 getLastMessage(Jid jid) {
            return getLastVisibleMessage(jid);
        }

        Message2 getLastVisibleMessage(Jid jid) {
            // The newest row id comes from ChatMessageIndex and is loaded through MessageLoader; a
            // row id of 1 yields null and no load is done.
            long rowId = ChatMessageIndex.getInstance().getLastMessageRowId(jid);
            return rowId == 1L ? null : MessageLoader.getInstance().loadById(rowId);
        }

        /** The message offset rows before the chat's newest (0: the newest), or null. */
        Message2 getMessageAtOffset(Jid jid, int offset) {
            long rowId = ChatMessageIndex.getInstance().getRowIdAtOffset(jid, offset);
            return rowId == 1L ? null : MessageLoader.getInstance().loadById(rowId);
        }

        /** The chat's last message when it links this chat with another (a number change). */
        LinkMessage getForChat(Jid jid) {
            Message2 last = getLastMessage(jid);
            // Null when the chat has no last message or when that message is of any other type.
            return last instanceof LinkMessage ? (LinkMessage) last : null;
        }
    }

    /** Server requests made for the web client; the answer finishes the tracked request. */
    final class IqSender {
        void sendSetPushName(String name, RequestInfo info) {
            // The name is sent as UTF-8 bytes in a pushname child, and this iq has no to
            // attribute.
            send(info, "w:profile:pushname", null, new ProtocolNode("pushname", null, name.getBytes(StandardCharsets.UTF_8)));
        }

        void sendSetPhoto(Jid jid, byte[] photo, RequestInfo info, boolean preview) {
            // preview selects the picture type preview, otherwise image. A null photo sends a
            // picture node that holds only the type.
            Attribute[] type = {new Attribute("type", preview ? "preview" : "image")};
            send(info, "w:profile:picture", jid, photo != null ? new ProtocolNode("picture", type, photo) : new ProtocolNode("picture", type));
        }

        private void send(RequestInfo info, String xmlns, Jid to, ProtocolNode child) {
            // Each iq takes a fresh id from the channel, and its type comes from info.type.
            String id = channel.nextId();
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("id", id));
            attributes.add(new Attribute("type", info.type));
            attributes.add(new Attribute("xmlns", xmlns));
            if (to != null) {
                attributes.add(new Attribute("to", to.rawString));
            }
            // The tag is tracked before sending. When this runs inside a request task, the worker
            // then sees the tag as pending and leaves it in handling, and an early answer finds it
            // in deadlines.
            webSender.track(info.tag);
            try {
                channel.sendIq(new ProtocolNode("iq", attributes.toArray(new Attribute[0]), new ProtocolNode[]{child}), new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) {
                        // Success and error are handed to AckResultCallback and ErrorCodeCallback
                        // with the request's tag, not with the iq id.
                        new AckResultCallback(WebActionHandler.this, info.tag, info.tag).onResult(answerId);
                    }

                    @Override
                    public void onError(int code) {
                        new ErrorCodeCallback(WebActionHandler.this, info.tag).onError(code);
                    }
                });
            } catch (MessageChannel.DuplicateIdException e) {
                // The tag is already tracked at this point; the exception is passed to
                // ExceptionCallback along with that tag.
                new ExceptionCallback(WebActionHandler.this, info.tag).onException(e);
            }
        }
    }
}
