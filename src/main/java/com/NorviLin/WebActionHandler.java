package com.NorviLin;

import android.os.Handler;
import android.os.Looper;

import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.RequestInfo;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
    private static final long TIMEOUT_MS = 20000L;
    private static volatile WebActionHandler instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> new Thread(task, "WebActionHandler"));
    private final MessageChannel channel = MessageChannel.getInstance();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService webPageClient = Executors.newSingleThreadExecutor(task -> new Thread(task, "LinkPreviewFetcher"));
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
        webSender.clientJid = node.getAttribute("from");
        if (id == null || tag == null || !webSender.handling.add(tag)) {
            return;
        }
        Log.i("app/xmpp/recv/web_action/" + type + " " + tag);
        BizCatalogRequest request = new BizCatalogRequest();
        request.jid = node.getAttribute("jid");
        request.id = node.getAttribute("msg_id");
        request.text = node.getAttribute("text");
        Runnable action;
        switch (String.valueOf(type)) {
            case "set_push_name":
                action = new SetPushNameRunnable(this, node.getAttribute("name"), tag, id);
                break;
            case "picture":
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
                action = new StatusPrivacyListRunnable(this, Math.max(0, Math.min(2, parseInt(node.getAttribute("mode")))), jids, tag);
                ackSender.sendAck(tag, id, "web");
                break;
            }
            default:
                action = null;
        }
        if (action == null) {
            webSender.clear(tag);
            rejectRequest(id, tag, 400);
            return;
        }
        Runnable task = action;
        worker.execute(() -> {
            task.run();
            if (!webSender.isPending(tag)) {
                webSender.clear(tag);
            }
        });
    }

    /** Answers the request with code and acks it. */
    void rejectRequest(String id, String tag, int code) {
        webSender.sendError(tag, code);
        ackSender.sendAck(tag, id, "web");
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The web client's side of the connection: answers, acks, tracked requests and the tags being handled. */
    final class WebClient {
        volatile String clientJid;
        final Set<String> handling = ConcurrentHashMap.newKeySet();
        private final Map<String, Long> deadlines = new ConcurrentHashMap<>();
        private final Runnable expiry = this::flush;

        boolean isPending(String tag) {
            return deadlines.containsKey(tag);
        }

        void track(String tag) {
            deadlines.put(tag, System.currentTimeMillis() + TIMEOUT_MS);
            refresh();
        }

        void sendError(String tag, int code) {
            send(tag, new Attribute("code", String.valueOf(code)), null);
        }

        void sendResponse(String tag, BizCatalogRequest response, int type) {
            send(tag, new Attribute("type", String.valueOf(type)), new ProtocolNode[]{encode(response)});
        }

        void sendAck(String tag, String id, String kind) {
            channel.sendNode(new ProtocolNode("ack", new Attribute[]{new Attribute("class", kind), new Attribute("id", id), new Attribute("tag", tag), new Attribute("to", clientJid)}));
        }

        /** Answers a tracked request with code. */
        void complete(String tag, int code) {
            if (deadlines.remove(tag) != null) {
                sendError(tag, code);
            }
        }

        /** Answers 408 to the tracked requests past their time. */
        void flush() {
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
            mainHandler.removeCallbacks(expiry);
            if (!deadlines.isEmpty()) {
                mainHandler.postDelayed(expiry, TIMEOUT_MS);
            }
        }

        /** Forgets a handled request tag. */
        void clear(String tag) {
            handling.remove(tag);
        }

        /** Tells the client that messages changed; replace set when the first stands in for the others. */
        void notifyChange(Message2 first, Message2 second, Message2 third, boolean replace) {
            List<ProtocolNode> keys = new ArrayList<>();
            for (Message2 message : new Message2[]{first, second, third}) {
                if (message != null) {
                    keys.add(new ProtocolNode("message", new Attribute[]{new Attribute("jid", message.key.remoteJid.rawString), new Attribute("id", message.key.id), new Attribute("from_me", String.valueOf(message.key.fromMe))}));
                }
            }
            channel.sendNode(new ProtocolNode("web", new Attribute[]{new Attribute("to", clientJid), new Attribute("type", "change"), new Attribute("replace", String.valueOf(replace))}, keys.toArray(new ProtocolNode[0])));
        }

        private void send(String tag, Attribute kind, ProtocolNode[] body) {
            channel.sendNode(new ProtocolNode("web", new Attribute[]{new Attribute("to", clientJid), new Attribute("tag", tag), kind}, body));
        }

        private ProtocolNode encode(BizCatalogRequest response) {
            List<Attribute> attributes = new ArrayList<>();
            for (String[] pair : new String[][]{{"jid", response.jid}, {"id", response.id}, {"title", response.title}, {"text", response.text},
                    {"display_text", response.displayText}, {"media_type", response.mediaType}, {"count", String.valueOf(response.count)},
                    {"url", response instanceof BizCatalogRequest.LinkRequest ? ((BizCatalogRequest.LinkRequest) response).resolvedUrl : null}}) {
                if (pair[1] != null) {
                    attributes.add(new Attribute(pair[0], pair[1]));
                }
            }
            List<ProtocolNode> children = new ArrayList<>();
            if (response.items != null) {
                for (Object item : response.items) {
                    if (item instanceof BizCatalogRequest.ReceiptEntry) {
                        BizCatalogRequest.ReceiptEntry receipt = (BizCatalogRequest.ReceiptEntry) item;
                        children.add(new ProtocolNode("receipt", new Attribute[]{new Attribute("jid", receipt.jid), new Attribute("type", String.valueOf(receipt.type)), new Attribute("t", String.valueOf(receipt.timestamp))}));
                    }
                }
            }
            if (response.rawData != null) {
                children.add(new ProtocolNode("data", null, response.rawData));
            }
            return new ProtocolNode("response", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0]));
        }
    }

    /** Server requests made for the web client; the answer finishes the tracked request. */
    final class IqSender {
        void sendSetPushName(String name, RequestInfo info) {
            send(info, "w:profile:pushname", null, new ProtocolNode("pushname", null, name.getBytes(StandardCharsets.UTF_8)));
        }

        void sendSetPhoto(Jid jid, byte[] photo, RequestInfo info, boolean preview) {
            Attribute[] type = {new Attribute("type", preview ? "preview" : "image")};
            send(info, "w:profile:picture", jid, photo != null ? new ProtocolNode("picture", type, photo) : new ProtocolNode("picture", type));
        }

        private void send(RequestInfo info, String xmlns, Jid to, ProtocolNode child) {
            String id = channel.nextId();
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("id", id));
            attributes.add(new Attribute("type", info.type));
            attributes.add(new Attribute("xmlns", xmlns));
            if (to != null) {
                attributes.add(new Attribute("to", to.rawString));
            }
            webSender.track(info.tag);
            try {
                channel.sendIq(new ProtocolNode("iq", attributes.toArray(new Attribute[0]), new ProtocolNode[]{child}), new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) {
                        new AckResultCallback(WebActionHandler.this, info.tag, info.tag).onResult(answerId);
                    }

                    @Override
                    public void onError(int code) {
                        new ErrorCodeCallback(WebActionHandler.this, info.tag).onError(code);
                    }
                });
            } catch (MessageChannel.DuplicateIdException e) {
                new ExceptionCallback(WebActionHandler.this, info.tag).onException(e);
            }
        }
    }
}
