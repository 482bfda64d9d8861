// Stand-in for the chat server (a host that can't be had), for tests and the start
package com.NorviLin.testserver;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat server on 127.0.0.1 speaking length-framed ProtocolNodes. A client logs in with
 * &lt;auth jid/&gt; and gets &lt;success t/&gt;, then its queued stanzas and
 * &lt;ib&gt;&lt;offline count/&gt;&lt;/ib&gt;. Stanzas with a "to" are relayed with "from" set (queued
 * while the peer is offline); a message or receipt is acked to its sender with class, id and t,
 * and the clients' own acks end here. An iq in xmlns "encrypt" of type set stores its children as
 * the sender's key bundle; of type get it answers the bundles of the jids asked for, handing out
 * (and dropping) one one-time key from each stored &lt;list&gt;. A message with &lt;participants&gt; goes
 * to each of them (fanOut). Group iqs are answered from the groups a test or a run gives
 * (addGroup). A contact sync (xmlns "usync") tells for each user asked whether it has logged
 * in ("in", else "out"), with its status from statuses (a client sets its own with an iq in xmlns
 * "status", &lt;status&gt;TEXT&lt;/status&gt;) and, asked with &lt;picture/&gt;, the id of its photo in photos
 * (&lt;picture id/&gt;), which an iq in xmlns "w:profile:picture" (&lt;picture jid/&gt;) fetches. An account removal (xmlns "w:account",
 * &lt;remove/&gt;) forgets the sender; a number change (&lt;change_number jid/&gt;) moves its account and key
 * bundle to that jid. An iq in xmlns "w" asking for
 * &lt;props/&gt; is answered with the properties in props, when a test or a run (a properties file,
 * the second argument of main) gave any. An iq in xmlns "w:ads" asking for &lt;ad&gt; is answered
 * with the ads a test gives, one asking for &lt;policy&gt; with its adPolicy (a 404 error without
 * one). A media route request (xmlns "w:m", &lt;media_conn/&gt;) is answered with mediaHost for an
 * hour, when a test or a run gives one. A block list iq (xmlns "blocklist") sets or gets the sender's
 * list in blocklists. A business profile request (xmlns "w:biz", &lt;business_profile jid=USER/&gt;) is answered
 * with that user's node of bizProfiles, error 404 without one. A two-step verification iq
 * (xmlns "urn:xmpp:whatsapp:account", &lt;2fa&gt;) gets or sets the sender's PIN and email in twoFactor;
 * one with &lt;gdpr&gt; requests, downloads or deletes the sender's account report (made by makeGdprReports).
 * Every other iq gets an empty result. send hands a stanza of its
 * own (a notification) to a client, from the server's domain when it names no sender; sendPaymentUpdate a payment's
 * new status. The clients' acks are kept in acked.
 * A live-location subscription (xmlns "location", &lt;subscribe jid/&gt; or &lt;unsubscribe jid/&gt; of a chat) is kept in
 * locationSubscriptions and answered with the same node; the sharers' location notifications are relayed as any
 * stanza with a "to".
 * A &lt;call&gt; (offer, accept, reject, terminate, ...) is relayed like a message and acked with class "call",
 * the tag of its child as type and its call-id.
 */
public final class ChatServer implements Closeable {
    private final ServerSocket serverSocket;
    private final Map<String, DataOutputStream> online = new HashMap<>();
    private final Map<String, List<ProtocolNode>> queued = new HashMap<>();
    private final Map<String, Map<String, ProtocolNode>> bundles = new HashMap<>();
    /** The groups by jid: subject, members and invite code. */
    private final Map<String, Group> groups = new HashMap<>();
    /** The users that have logged in, and the status texts a test or a run gives, by jid. */
    private final java.util.Set<String> users = new java.util.HashSet<>();
    public final Map<String, String> statuses = new java.util.concurrent.ConcurrentHashMap<>();
    /** The server properties, name to value. */
    public final Map<String, String> props = new java.util.concurrent.ConcurrentHashMap<>();
    /** The status ads (&lt;ad&gt; nodes) and the ad policy (a &lt;policy&gt; node) a test gives, served to w:ads requests. */
    public final List<ProtocolNode> ads = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile ProtocolNode adPolicy;
    /** The block lists of the users, by jid: what their clients set, answered to their requests. */
    public final Map<String, java.util.Set<String>> blocklists = new java.util.concurrent.ConcurrentHashMap<>();
    /** The business profiles a test or a run gives, by jid: &lt;profile jid id tag&gt; nodes with their field children. */
    public final Map<String, ProtocolNode> bizProfiles = new java.util.concurrent.ConcurrentHashMap<>();
    /** The two-step verification of the users, by jid: the PIN (code) and the email ("" for none). */
    public final Map<String, String[]> twoFactor = new java.util.concurrent.ConcurrentHashMap<>();
    /** The account reports asked for, by jid: null until made (makeGdprReports), then the report. */
    private final Map<String, byte[]> gdprReports = new HashMap<>();
    /** The users' profile photos a test or a run gives, by jid; a photo's id is the hash of its bytes. */
    public final Map<String, byte[]> photos = new java.util.concurrent.ConcurrentHashMap<>();
    /** The media host ("host:port") handed out as the media route. */
    public volatile String mediaHost;
    /** The live-location subscriptions ("subscriber chat") of the clients' open maps. */
    public final java.util.Set<String> locationSubscriptions = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The ids of the stanzas the clients acked (their own acks end here). */
    public final List<String> acked = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ChatServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "ChatServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            java.util.Properties file = new java.util.Properties();
            try (java.io.Reader reader = new java.io.FileReader(args[1])) {
                file.load(reader);
            }
            for (String name : file.stringPropertyNames()) {
                server.props.put(name, file.getProperty(name));
            }
        }
        System.out.println("chat server on 127.0.0.1:" + server.getPort());
    }

    private static final class Group {
        final String jid;
        final String subject;
        final String code = Long.toString(Math.abs(new java.util.Random().nextLong()), 36);
        final List<String> members = new ArrayList<>();

        Group(String jid, String subject) {
            this.jid = jid;
            this.subject = subject;
        }
    }

    /** Holds the group jid with its subject and members (a test or a run gives them); its invite code. */
    public synchronized String addGroup(String jid, String subject, String... members) {
        Group group = new Group(jid, subject);
        group.members.addAll(Arrays.asList(members));
        groups.put(jid, group);
        return group.code;
    }

    /**
     * A group iq (xmlns "w:g2"): &lt;create subject&gt; with &lt;participant value&gt;s makes a group of the
     * sender and them, answered with &lt;group id subject&gt;; &lt;invite/&gt; to a group gives a member its invite code;
     * &lt;invite code&gt; gets (type get) or joins (type set) the group of that code, answered with
     * &lt;group jid subject size&gt; and, on a join, its &lt;participant jid&gt;s; &lt;leave jid&gt; takes the
     * sender out. An unknown group or code is error 404, a stranger asking for the code 401.
     */
    private synchronized ProtocolNode answerGroup(String from, ProtocolNode iq, Attribute[] result) throws ProtocolException2 {
        ProtocolNode request = iq.getChild(0);
        Group group = null;
        if ("create".equals(request.tag)) {
            group = new Group(from.split("@")[0] + "-" + now() + "@g.us", request.getAttribute("subject"));
            group.members.add(from);
            for (ProtocolNode participant : request.getChildren("participant")) {
                group.members.add(participant.getRequiredAttribute("value"));
            }
            groups.put(group.jid, group);
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("group", new Attribute[]{new Attribute("id", group.jid), new Attribute("subject", group.subject)})});
        }
        if ("leave".equals(request.tag)) {
            group = groups.get(request.getAttribute("jid"));
            if (group != null) {
                group.members.remove(from);
            }
            return new ProtocolNode("iq", result);
        }
        String code = request.getAttribute("code");
        for (Group held : groups.values()) {
            if (code == null ? held.jid.equals(iq.getAttribute("to")) : held.code.equals(code)) {
                group = held;
            }
        }
        if (group == null || code == null && !group.members.contains(from)) {
            return new ProtocolNode("iq", new Attribute[]{result[0], new Attribute("type", "error")},
                    new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", group == null ? "404" : "401")})});
        }
        if (code == null) {
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("invite", new Attribute[]{new Attribute("code", group.code)})});
        }
        List<ProtocolNode> participants = new ArrayList<>();
        if ("set".equals(iq.getAttribute("type"))) {
            if (!group.members.contains(from)) {
                group.members.add(from);
            }
            for (String member : group.members) {
                participants.add(new ProtocolNode("participant", new Attribute[]{new Attribute("jid", member)}));
            }
        }
        return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("group", new Attribute[]{new Attribute("jid", group.jid),
                new Attribute("subject", group.subject), new Attribute("size", String.valueOf(group.members.size()))}, participants.toArray(new ProtocolNode[0]))});
    }

    /**
     * A block list iq (xmlns "blocklist"): of type set its &lt;item action jid&gt;s block or unblock those jids
     * for the sender; of type get it is answered with the sender's &lt;list&gt; of &lt;item jid&gt;s.
     */
    private ProtocolNode answerBlocklist(String from, ProtocolNode iq, Attribute[] result) throws ProtocolException2 {
        java.util.Set<String> list = blocklists.computeIfAbsent(from, jid -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if ("set".equals(iq.getAttribute("type"))) {
            for (ProtocolNode item : iq.getChildren("item")) {
                if ("block".equals(item.getAttribute("action"))) {
                    list.add(item.getRequiredAttribute("jid"));
                } else {
                    list.remove(item.getRequiredAttribute("jid"));
                }
            }
            return new ProtocolNode("iq", result);
        }
        List<ProtocolNode> items = new ArrayList<>();
        for (String jid : list) {
            items.add(new ProtocolNode("item", new Attribute[]{new Attribute("jid", jid)}));
        }
        return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("list", null, items.toArray(new ProtocolNode[0]))});
    }

    /**
     * A two-step verification iq (xmlns "urn:xmpp:whatsapp:account", &lt;2fa&gt;): of type get it is answered
     * with &lt;2fa&gt; holding an empty &lt;code/&gt; and &lt;email/&gt; for what the sender has set; of type set its
     * &lt;code&gt; and &lt;email&gt; texts replace the sender's, an empty code clearing both.
     */
    private ProtocolNode answerTwoFactor(String from, ProtocolNode iq, Attribute[] result) throws ProtocolException2 {
        ProtocolNode request = iq.getChild("2fa");
        if ("set".equals(iq.getAttribute("type"))) {
            String[] held = twoFactor.getOrDefault(from, new String[]{"", ""});
            ProtocolNode code = request.getChild("code");
            ProtocolNode email = request.getChild("email");
            // an empty text may come as no payload at all
            String[] set = {code == null ? held[0] : code.getContent() == null ? "" : code.getContent(),
                    email == null ? held[1] : email.getContent() == null ? "" : email.getContent()};
            if (set[0].isEmpty()) {
                twoFactor.remove(from);
            } else {
                twoFactor.put(from, set);
            }
            return new ProtocolNode("iq", result);
        }
        String[] held = twoFactor.get(from);
        List<ProtocolNode> children = new ArrayList<>();
        if (held != null) {
            children.add(new ProtocolNode("code", null));
            if (!held[1].isEmpty()) {
                children.add(new ProtocolNode("email", null));
            }
        }
        return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("2fa", null, children.toArray(new ProtocolNode[0]))});
    }

    /**
     * An account report iq (xmlns "urn:xmpp:whatsapp:account", &lt;gdpr gdpr&gt;): "request" notes the sender's
     * request, answered with &lt;gdpr timestamp&gt; (ready in three days); "download" answers the made report as
     * &lt;gdpr&gt;'s payload (404 before); "delete" forgets it.
     */
    private synchronized ProtocolNode answerGdpr(String from, ProtocolNode iq, Attribute[] result) {
        String action = iq.getChild("gdpr").getAttribute("gdpr");
        if ("request".equals(action)) {
            gdprReports.put(from, null);
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("gdpr", new Attribute[]{
                    new Attribute("timestamp", String.valueOf(System.currentTimeMillis() / 1000L + 3 * 86400L))})});
        }
        if ("delete".equals(action)) {
            gdprReports.remove(from);
            return new ProtocolNode("iq", result);
        }
        byte[] report = gdprReports.get(from);
        return report == null ? new ProtocolNode("iq", new Attribute[]{result[0], new Attribute("type", "error")},
                new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", "404")})})
                : new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("gdpr", null, report)});
    }

    /**
     * Makes the account reports asked for (what the real server does days later) from what it holds of each
     * account: the jid, its status, its block list and its groups; tells each client (&lt;notification
     * type="gdpr"&gt;&lt;gdpr t expiration/&gt;), downloadable for 30 days.
     */
    public void makeGdprReports() {
        Map<String, byte[]> made = new HashMap<>();
        synchronized (this) {
            for (Map.Entry<String, byte[]> request : gdprReports.entrySet()) {
                if (request.getValue() != null) {
                    continue;
                }
                String jid = request.getKey();
                StringBuilder report = new StringBuilder("account: ").append(jid).append('\n');
                report.append("about: ").append(statuses.getOrDefault(jid, "")).append('\n');
                report.append("blocked: ").append(blocklists.getOrDefault(jid, java.util.Collections.<String>emptySet())).append('\n');
                for (Group group : groups.values()) {
                    if (group.members.contains(jid)) {
                        report.append("group: ").append(group.subject).append('\n');
                    }
                }
                made.put(jid, report.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            gdprReports.putAll(made);
        }
        long t = System.currentTimeMillis() / 1000L;
        for (String jid : made.keySet()) {
            deliver(jid, new ProtocolNode("notification", new Attribute[]{new Attribute("from", "s.whatsapp.net"), new Attribute("type", "gdpr"),
                    new Attribute("id", "gdpr-" + t), new Attribute("t", String.valueOf(t))},
                    new ProtocolNode[]{new ProtocolNode("gdpr", new Attribute[]{new Attribute("t", String.valueOf(t)), new Attribute("expiration", String.valueOf(t + 30 * 86400L))})}));
        }
    }

    /** Hands node to the client jid (kept for its next login while it is offline), from the server when node names no sender. */
    public void send(String jid, ProtocolNode node) {
        if (node.getAttribute("from") == null) {
            List<Attribute> attributes = new ArrayList<>(Arrays.asList(node.attributes == null ? new Attribute[0] : node.attributes));
            attributes.add(new Attribute("from", com.NorviLin.jid.JidUtils.USER_SERVER));
            Attribute[] all = attributes.toArray(new Attribute[0]);
            node = node.data != null ? new ProtocolNode(node.tag, all, node.data) : new ProtocolNode(node.tag, all, node.children);
        }
        deliver(jid, node);
    }

    /**
     * Tells the client jid of a payment's new status: &lt;notification type="pay"&gt; holding the
     * &lt;transaction&gt; node (with its message's key as jid sees it), from the server.
     */
    public void sendPaymentUpdate(String jid, String id, ProtocolNode transaction) {
        deliver(jid, new ProtocolNode("notification", new Attribute[]{new Attribute("from", "s.whatsapp.net"), new Attribute("id", id),
                new Attribute("type", "pay"), new Attribute("t", now())}, new ProtocolNode[]{transaction}));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "ChatServer-client");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        String jid = null;
        DataOutputStream out = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            ProtocolNode auth = read(in);
            jid = auth.getAttribute("jid");
            // Any <auth> that carries a jid logs in, with no password or key checked at all,
            // unlike a real chat server, which authenticates a client before answering <success>.
            if (!"auth".equals(auth.tag) || jid == null) {
                write(out, new ProtocolNode("failure", new Attribute[]{new Attribute("reason", "not-authorized")}));
                return;
            }
            synchronized (out) {
                List<ProtocolNode> pending;
                synchronized (this) {
                    users.add(jid);
                    online.put(jid, out);
                    pending = queued.remove(jid);
                }
                write(out, new ProtocolNode("success", new Attribute[]{new Attribute("t", now())}));
                int count = pending == null ? 0 : pending.size();
                for (int i = 0; i < count; i++) {
                    write(out, pending.get(i));
                }
                write(out, new ProtocolNode("ib", null, new ProtocolNode[]{new ProtocolNode("offline", new Attribute[]{new Attribute("count", String.valueOf(count))})}));
            }
            while (true) {
                handle(jid, out, read(in));
            }
        } catch (IOException | ProtocolException2 e) {
            // the client went away
        } finally {
            synchronized (this) {
                if (jid != null) {
                    online.remove(jid, out);
                }
            }
        }
    }

    private void handle(String from, DataOutputStream out, ProtocolNode node) throws IOException, ProtocolException2 {
        String to = node.getAttribute("to");
        if ("ack".equals(node.tag)) {
            acked.add(node.getAttribute("id"));
        }
        if ("iq".equals(node.tag)) {
            write(out, answer(from, node));
        } else if (to != null && !"ack".equals(node.tag)) {
            String t = node.getAttribute("t", now());
            List<Attribute> attributes = new ArrayList<>();
            attributes.add(new Attribute("from", from));
            for (Attribute attribute : node.attributes == null ? new Attribute[0] : node.attributes) {
                if (!"to".equals(attribute.name) && !"from".equals(attribute.name) && !"t".equals(attribute.name)) {
                    attributes.add(attribute);
                }
            }
            attributes.add(new Attribute("t", t));
            Attribute[] relayed = attributes.toArray(new Attribute[0]);
            ProtocolNode participants = node.getChild("participants");
            if ("message".equals(node.tag) && participants != null) {
                fanOut(from, to, relayed, node, participants);
            } else {
                deliver(to, node.data != null ? new ProtocolNode(node.tag, relayed, node.data) : new ProtocolNode(node.tag, relayed, node.children));
            }
            if ("message".equals(node.tag) || "receipt".equals(node.tag)) {
                write(out, new ProtocolNode("ack", new Attribute[]{new Attribute("class", node.tag), new Attribute("id", node.getRequiredAttribute("id")), new Attribute("from", to), new Attribute("t", t)}));
            }
            if ("call".equals(node.tag) && node.getChild(0) != null) {
                ProtocolNode action = node.getChild(0);
                write(out, new ProtocolNode("ack", new Attribute[]{new Attribute("class", "call"), new Attribute("type", action.tag), new Attribute("id", node.getRequiredAttribute("id")),
                        new Attribute("call-id", action.getAttribute("call-id", "")), new Attribute("from", to), new Attribute("t", t)}));
            }
        }
    }

    /**
     * A message to a group or broadcast list: each &lt;to jid&gt; of participants gets it with its own
     * children first and the message's shared ones after; from a group (or status) it comes from the
     * chat with the sender as participant, from a broadcast list from the sender.
     */
    private void fanOut(String from, String chat, Attribute[] relayed, ProtocolNode message, ProtocolNode participants) throws ProtocolException2 {
        boolean fromChat = !chat.endsWith("@broadcast") || chat.startsWith("status@");
        List<Attribute> attributes = new ArrayList<>(Arrays.asList(relayed));
        if (fromChat) {
            attributes.set(0, new Attribute("from", chat));
            attributes.add(new Attribute("participant", from));
        }
        for (ProtocolNode recipient : participants.getChildren("to")) {
            List<ProtocolNode> children = new ArrayList<>();
            if (recipient.children != null) {
                children.addAll(Arrays.asList(recipient.children));
            }
            for (ProtocolNode child : message.children) {
                if (child != participants) {
                    children.add(child);
                }
            }
            deliver(recipient.getRequiredAttribute("jid"), new ProtocolNode("message", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0])));
        }
    }

    private ProtocolNode answer(String from, ProtocolNode iq) throws ProtocolException2 {
        Attribute[] result = {new Attribute("id", iq.getRequiredAttribute("id")), new Attribute("type", "result"), new Attribute("t", now())};
        if ("w:g2".equals(iq.getAttribute("xmlns")) && (iq.getChild("invite") != null || iq.getChild("leave") != null || iq.getChild("create") != null)) {
            return answerGroup(from, iq, result);
        }
        if ("w:account".equals(iq.getAttribute("xmlns")) && iq.getChild("remove") != null) {
            synchronized (this) {
                users.remove(from);
                bundles.remove(from);
                statuses.remove(from);
            }
            return new ProtocolNode("iq", result);
        }
        if ("w:account".equals(iq.getAttribute("xmlns")) && iq.getChild("change_number") != null) {
            String jid = iq.getChild("change_number").getRequiredAttribute("jid");
            synchronized (this) {
                users.remove(from);
                users.add(jid);
                Map<String, ProtocolNode> bundle = bundles.remove(from);
                if (bundle != null) {
                    bundles.put(jid, bundle);
                }
            }
            return new ProtocolNode("iq", result);
        }
        if ("status".equals(iq.getAttribute("xmlns")) && iq.getChild("status") != null) {
            statuses.put(from, new String(iq.getChild("status").data, java.nio.charset.StandardCharsets.UTF_8));
            return new ProtocolNode("iq", result);
        }
        if ("w:profile:picture".equals(iq.getAttribute("xmlns")) && iq.getChild("picture") != null) {
            byte[] photo = photos.get(iq.getChild("picture").getRequiredAttribute("jid"));
            return photo == null ? new ProtocolNode("iq", new Attribute[]{result[0], new Attribute("type", "error")},
                    new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", "404")})})
                    : new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("picture", new Attribute[]{new Attribute("id", photoId(photo)), new Attribute("type", "image")}, photo)});
        }
        if ("w:biz".equals(iq.getAttribute("xmlns")) && iq.getChild("business_profile") != null) {
            ProtocolNode profile = bizProfiles.get(iq.getChild("business_profile").getRequiredAttribute("jid") + "@s.whatsapp.net");
            return profile == null ? new ProtocolNode("iq", new Attribute[]{result[0], new Attribute("type", "error")},
                    new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", "404")})})
                    : new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("business_profile", null, new ProtocolNode[]{profile})});
        }
        if ("urn:xmpp:whatsapp:account".equals(iq.getAttribute("xmlns")) && iq.getChild("gdpr") != null) {
            return answerGdpr(from, iq, result);
        }
        if ("urn:xmpp:whatsapp:account".equals(iq.getAttribute("xmlns")) && iq.getChild("2fa") != null) {
            return answerTwoFactor(from, iq, result);
        }
        if ("blocklist".equals(iq.getAttribute("xmlns"))) {
            return answerBlocklist(from, iq, result);
        }
        if ("usync".equals(iq.getAttribute("xmlns"))) {
            List<ProtocolNode> answers = new ArrayList<>();
            for (ProtocolNode user : iq.getChild("usync").getChildren("user")) {
                String jid = user.getRequiredAttribute("jid");
                String status = statuses.get(jid);
                synchronized (this) {
                    answers.add(new ProtocolNode("user", new Attribute[]{new Attribute("jid", jid), new Attribute("type", users.contains(jid) ? "in" : "out")},
                            status == null ? null : new ProtocolNode[]{new ProtocolNode("status", new Attribute[]{new Attribute("t", now())}, status.getBytes(java.nio.charset.StandardCharsets.UTF_8))}));
                }
                byte[] photo = photos.get(jid);
                if (iq.getChild("usync").getChild("picture") != null && photo != null) {
                    ProtocolNode answered = answers.remove(answers.size() - 1);
                    List<ProtocolNode> children = new ArrayList<>(answered.children == null ? java.util.Collections.<ProtocolNode>emptyList() : Arrays.asList(answered.children));
                    children.add(new ProtocolNode("picture", new Attribute[]{new Attribute("id", photoId(photo))}));
                    answers.add(new ProtocolNode("user", answered.attributes, children.toArray(new ProtocolNode[0])));
                }
            }
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("usync", null, answers.toArray(new ProtocolNode[0]))});
        }
        if ("w".equals(iq.getAttribute("xmlns")) && iq.getChild("props") != null && !props.isEmpty()) {
            List<ProtocolNode> values = new ArrayList<>();
            for (Map.Entry<String, String> prop : props.entrySet()) {
                values.add(new ProtocolNode("prop", new Attribute[]{new Attribute("name", prop.getKey()), new Attribute("value", prop.getValue())}));
            }
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("props", new Attribute[]{new Attribute("version", "1"),
                    new Attribute("protocol", "1"), new Attribute("refresh", "86400")}, values.toArray(new ProtocolNode[0]))});
        }
        if ("location".equals(iq.getAttribute("xmlns")) && iq.getChild(0) != null) {
            String chat = iq.getChild(0).getRequiredAttribute("jid");
            if ("subscribe".equals(iq.getChild(0).tag)) {
                locationSubscriptions.add(from + " " + chat);
            } else {
                locationSubscriptions.remove(from + " " + chat);
            }
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode(iq.getChild(0).tag, new Attribute[]{new Attribute("jid", chat)})});
        }
        if ("w:ads".equals(iq.getAttribute("xmlns")) && iq.getChild("ad") != null) {
            return new ProtocolNode("iq", result, ads.toArray(new ProtocolNode[0]));
        }
        if ("w:ads".equals(iq.getAttribute("xmlns")) && iq.getChild("policy") != null) {
            ProtocolNode policy = adPolicy;
            return policy != null ? new ProtocolNode("iq", result, new ProtocolNode[]{policy})
                    : new ProtocolNode("iq", new Attribute[]{result[0], new Attribute("type", "error")},
                    new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", "404")})});
        }
        if ("w:m".equals(iq.getAttribute("xmlns")) && iq.getChild("media_conn") != null && mediaHost != null) {
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("media_conn", new Attribute[]{new Attribute("ttl", "3600")},
                    new ProtocolNode[]{new ProtocolNode("host", new Attribute[]{new Attribute("hostname", mediaHost)})})});
        }
        if (!"encrypt".equals(iq.getAttribute("xmlns"))) {
            return new ProtocolNode("iq", result);
        }
        synchronized (this) {
            if ("set".equals(iq.getAttribute("type"))) {
                Map<String, ProtocolNode> bundle = bundles.get(from);
                if (bundle == null) {
                    bundles.put(from, bundle = new LinkedHashMap<>());
                }
                for (ProtocolNode child : iq.children == null ? new ProtocolNode[0] : iq.children) {
                    bundle.put(child.tag, child);
                }
                return new ProtocolNode("iq", result);
            }
            List<ProtocolNode> users = new ArrayList<>();
            for (ProtocolNode user : iq.getChild("key").getChildren("user")) {
                String jid = user.getRequiredAttribute("jid");
                Map<String, ProtocolNode> bundle = bundles.get(jid);
                if (bundle == null) {
                    users.add(new ProtocolNode("user", new Attribute[]{new Attribute("jid", jid)}, new ProtocolNode[]{new ProtocolNode("error", new Attribute[]{new Attribute("code", "404")})}));
                    continue;
                }
                List<ProtocolNode> parts = new ArrayList<>();
                for (ProtocolNode part : bundle.values()) {
                    if (!"list".equals(part.tag)) {
                        parts.add(part);
                    } else if (part.children != null && part.children.length > 0) {
                        parts.add(new ProtocolNode("key", part.children[0].attributes, part.children[0].data));
                        bundle.put("list", new ProtocolNode("list", part.attributes, Arrays.copyOfRange(part.children, 1, part.children.length)));
                    }
                }
                users.add(new ProtocolNode("user", new Attribute[]{new Attribute("jid", jid)}, parts.toArray(new ProtocolNode[0])));
            }
            return new ProtocolNode("iq", result, new ProtocolNode[]{new ProtocolNode("list", null, users.toArray(new ProtocolNode[0]))});
        }
    }

    private void deliver(String to, ProtocolNode node) {
        DataOutputStream peer;
        synchronized (this) {
            peer = online.get(to);
        }
        try {
            if (peer != null) {
                write(peer, node);
                return;
            }
        } catch (IOException e) {
            // the peer went away: keep the stanza for its next login
        }
        synchronized (this) {
            List<ProtocolNode> list = queued.get(to);
            if (list == null) {
                queued.put(to, list = new ArrayList<>());
            }
            list.add(node);
        }
    }

    private static String photoId(byte[] photo) {
        return String.valueOf(Arrays.hashCode(photo) & 0x7fffffff);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    private static ProtocolNode read(DataInputStream in) throws IOException, ProtocolException2 {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return ProtocolNode.fromBytes(frame);
    }

    private static void write(DataOutputStream out, ProtocolNode node) throws IOException {
        byte[] frame = node.toBytes();
        synchronized (out) {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }
}
