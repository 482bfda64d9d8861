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
 * in ("in", else "out"), with its status from statuses. An account removal (xmlns "w:account",
 * &lt;remove/&gt;) forgets the sender; a number change (&lt;change_number jid/&gt;) moves its account and key
 * bundle to that jid. An iq in xmlns "w" asking for
 * &lt;props/&gt; is answered with the properties in props, when a test or a run (a properties file,
 * the second argument of main) gave any. An iq in xmlns "w:ads" asking for &lt;ad&gt; is answered
 * with the ads a test gives, one asking for &lt;policy&gt; with its adPolicy (a 404 error without
 * one). A media route request (xmlns "w:m", &lt;media_conn/&gt;) is answered with mediaHost for an
 * hour, when a test or a run gives one. Every other iq gets an empty result. send hands a stanza of its
 * own (a notification) to a client; sendPaymentUpdate a payment's new status. The clients' acks are kept in acked.
 * A live-location subscription (xmlns "location", &lt;subscribe jid/&gt; or &lt;unsubscribe jid/&gt; of a chat) is kept in
 * locationSubscriptions and answered with the same node; the sharers' location notifications are relayed as any
 * stanza with a "to".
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

    /** Hands node to the client jid (kept for its next login while it is offline). */
    public void send(String jid, ProtocolNode node) {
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
        if ("usync".equals(iq.getAttribute("xmlns"))) {
            List<ProtocolNode> answers = new ArrayList<>();
            for (ProtocolNode user : iq.getChild("usync").getChildren("user")) {
                String jid = user.getRequiredAttribute("jid");
                String status = statuses.get(jid);
                synchronized (this) {
                    answers.add(new ProtocolNode("user", new Attribute[]{new Attribute("jid", jid), new Attribute("type", users.contains(jid) ? "in" : "out")},
                            status == null ? null : new ProtocolNode[]{new ProtocolNode("status", new Attribute[]{new Attribute("t", now())}, status.getBytes(java.nio.charset.StandardCharsets.UTF_8))}));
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
