/*
 * Outgoing stanzas go into one FIFO queue, and one writer thread per attached connection drains
 * it. sendNode queues a ready node, sendIq also stores an answer handler in pending under the iq's
 * id, and send(Message) builds an iq from a request code and a Bundle. attach installs the
 * connection's Requests and starts the writer, and detach stops it. The queue outlives both, so
 * nodes queued between connections go out after the next attach. Each frame is a 4-byte big-endian
 * length followed by the node's bytes.
 */
package com.NorviLin.messaging;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.MessageCallback;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stanza writer. Nodes queue here and a writer thread of the live connection sends them,
 * length-framed; a request Message (arg1 = request code, its fields in a Bundle) becomes an iq.
 * Nodes sent while no connection is up wait for the next one.
 */
public final class MessageChannel {
    private static volatile MessageChannel instance;
    /** Request code to iq type, xmlns and child tag. */
    private static final SparseArray<String[]> REQUESTS = new SparseArray<>();

    static {
        REQUESTS.put(16, new String[]{"set", "w:g2", "leave"});
        REQUESTS.put(17, new String[]{"set", "w:g2", "create"});
        REQUESTS.put(35, new String[]{"set", "w:auth:token", "token"});
        REQUESTS.put(132, new String[]{"get", "w:biz", "business_profile"});
        REQUESTS.put(142, new String[]{"get", "w:pay", "balance"});
        REQUESTS.put(144, new String[]{"get", "w:pay", "transactions"});
        REQUESTS.put(145, new String[]{"set", "w:pay", "decline"});
        REQUESTS.put(148, new String[]{"set", "w:pay", "cash_in"});
        REQUESTS.put(152, new String[]{"get", "w:pay", "country"});
        REQUESTS.put(153, new String[]{"get", "w:identity", "identities"});
        REQUESTS.put(201, new String[]{"get", "w:ads", "ad"});
        REQUESTS.put(202, new String[]{"get", "w:ads", "policy"});
        REQUESTS.put(205, new String[]{"get", "urn:xmpp:whatsapp:account", "2fa"});
        REQUESTS.put(206, new String[]{"set", "urn:xmpp:whatsapp:account", "2fa"});
        REQUESTS.put(207, new String[]{"get", "w:profile:picture", "picture"});
    }

    /**
     * A random 8-hex-character prefix per instance keeps ids from different runs apart, for
     * example abcd1234-1, abcd1234-2.
     */
    private final String idPrefix = UUID.randomUUID().toString().substring(0, 8) + "-";
    /**
     * incrementAndGet makes the first id end in 1 and keeps ids unique across threads without
     * locking.
     */
    private final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Unbounded, so sendNode never blocks.
     */
    private final LinkedBlockingQueue<ProtocolNode> queue = new LinkedBlockingQueue<>();
    /** Answer handlers of the iqs sent, by id; the connection's CallCrypto takes them out. */
    final Map<String, ResponseCallback> pending = new ConcurrentHashMap<>();
    /**
     * Read without the lock in send and written under the lock by attach and detach; null means no
     * connection.
     */
    private volatile Requests reader;
    /**
     * Guarded by this object's lock, which attach and detach both hold.
     */
    private Thread writer;

    public static MessageChannel getInstance() {
        if (instance == null) {
            synchronized (MessageChannel.class) {
                if (instance == null) {
                    instance = new MessageChannel();
                }
            }
        }
        return instance;
    }

    /** A stanza id unique to this process run. */
    public String nextId() {
        return idPrefix + idCounter.incrementAndGet();
    }

    public void send(Message message) {
        // An id given in the request's fields is kept; otherwise nextId supplies one.
        String id = data(message).getString("id");
        try {
            // whenOffline is false here, so with no connection attached the request is dropped.
            send(id != null ? id : nextId(), message, false);
        } catch (DuplicateIdException e) {
            // The caller is not told; the log line is all that remains of a request whose id
            // already waits for an answer.
            Log.w("xmpp/writer/duplicate-id " + id);
        }
    }

    /**
     * Sends request message.arg1 as an iq under id. Its answer goes to the reader's callback for
     * the code, else to StanzaDispatcher.onIqResponse. Without a connection the request is dropped
     * unless whenOffline is set.
     */
    public void send(String id, Message message, boolean whenOffline) throws DuplicateIdException {
        String[] request = REQUESTS.get(message.arg1);
        // Checked before the connection, so an unknown code is logged as such even when offline.
        if (request == null) {
            Log.w("xmpp/writer/unknown-request " + message.arg1);
            return;
        }
        Requests reader = this.reader;
        if (reader == null && !whenOffline) {
            Log.i("xmpp/writer/not-connected; dropping request " + message.arg1);
            return;
        }
        // A shallow copy, so removing id and set below leaves the caller's Bundle as it was.
        Bundle data = new Bundle(data(message));
        data.remove("id");
        // An explicit boolean set overrides the table's type. Code 206 defaults to set, but
        // set=false sends it as get; without the key, request[0] is used.
        String type = data.containsKey("set") ? (data.getBoolean("set") ? "set" : "get") : request[0];
        data.remove("set");
        // xmlns goes on the iq and the remaining fields on the single child named by the table.
        // Code 142 with no fields gives an iq of type get, xmlns w:pay, holding an empty balance
        // child.
        ProtocolNode iq = new ProtocolNode("iq", new Attribute[]{new Attribute("id", id), new Attribute("type", type), new Attribute("xmlns", request[1])}, new ProtocolNode[]{encode(request[2], data)});
        // The reader gets the original fields, id and set included, because data(message) is read
        // again here instead of the copy. With no reader there is no callback, so the iq is queued
        // as a plain node.
        ResponseCallback callback = reader == null ? null : reader.callbackFor(message.arg1, id, data(message));
        if (callback != null) {
            sendIq(iq, callback);
        } else {
            sendNode(iq);
        }
    }

    /** Sends iq; its result or error goes to callback. */
    public void sendIq(ProtocolNode iq, ResponseCallback callback) throws DuplicateIdException {
        String id = iq.getAttribute("id");
        // putIfAbsent stores the handler atomically before the node is queued, so an answer cannot
        // arrive ahead of its handler. A second iq under an id still waiting keeps the first
        // handler and is not sent.
        if (pending.putIfAbsent(id, callback) != null) {
            throw new DuplicateIdException(id);
        }
        sendNode(iq);
    }

    /** Sends iq; its result goes to callback.onSuccess, an error reply to callback.onError. */
    public void sendIq(ProtocolNode iq, final MessageCallback callback) throws DuplicateIdException {
        // MessageCallback takes the id first and the node second, the reverse of
        // ResponseCallback.onSuccess. On an error, the id is read back from the reply's own id
        // attribute.
        sendIq(iq, new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                callback.onSuccess(id, node);
            }

            @Override
            public void onErrorResponse(ProtocolNode node) {
                callback.onError(node.getAttribute("id"), node);
            }
        });
    }

    public void sendNode(ProtocolNode node) {
        Log.i("xmpp/writer/queue " + node.tag + " " + node.getAttribute("id"));
        // Never blocks and never fails for lack of a connection: the node waits until a writer
        // takes it.
        queue.add(node);
    }

    /** A request's fields: its obj when that is a Bundle, else its data. */
    private static Bundle data(Message message) {
        // When obj is not a Bundle, Android's getData creates an empty Bundle if none was set, so
        // this never returns null.
        return message.obj instanceof Bundle ? (Bundle) message.obj : message.getData();
    }

    /** The Bundle as one node: texts and numbers as attributes, bytes as payload, lists and Bundles as children. */
    private static ProtocolNode encode(String tag, Bundle data) {
        List<Attribute> attributes = new ArrayList<>();
        List<ProtocolNode> children = new ArrayList<>();
        byte[] payload = null;
        // Keys come in the Bundle's own iteration order, which is not guaranteed to be insertion
        // order.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof byte[]) {
                // Only one payload per node: with several byte[] values, the last one iterated
                // wins.
                payload = (byte[]) value;
            } else if (value instanceof Bundle) {
                children.add(encode(key, (Bundle) value));
            } else if (value instanceof List) {
                // Each item becomes its own child, so key jid with [a, b] gives two jid children
                // with value a and value b. An empty list adds nothing.
                for (Object item : (List<?>) value) {
                    children.add(new ProtocolNode(key, new Attribute[]{new Attribute("value", String.valueOf(item))}));
                }
            } else if (value != null) {
                // Numbers and booleans become text through String.valueOf, and null values are
                // skipped entirely.
                attributes.add(new Attribute(key, String.valueOf(value)));
            }
        }
        Attribute[] attributeArray = attributes.toArray(new Attribute[0]);
        // A payload wins over children: any children gathered from Bundles or lists are discarded
        // when a byte[] was present.
        return payload != null ? new ProtocolNode(tag, attributeArray, payload) : new ProtocolNode(tag, attributeArray, children.toArray(new ProtocolNode[0]));
    }

    /** The reader of the live connection, which knows the answer handler of each request code. */
    public interface Requests {
        ResponseCallback callbackFor(int code, String id, Bundle data);
    }

    /** Starts writing the queue to a new connection whose answers reader reads. */
    synchronized void attach(OutputStream out, Requests reader) {
        // Stops any previous writer first, so at most one thread drains the queue.
        detach();
        this.reader = reader;
        // writeInt is big-endian, so a 300-byte frame is preceded by the bytes 00 00 01 2C.
        DataOutputStream stream = new DataOutputStream(out);
        writer = new Thread(() -> {
            try {
                while (true) {
                    // take blocks until a node is queued, and the interrupt from detach ends that
                    // wait with InterruptedException.
                    byte[] frame = queue.take().toBytes();
                    stream.writeInt(frame.length);
                    stream.write(frame);
                    // Flushed after every frame, so each stanza leaves at once instead of waiting
                    // in a buffer.
                    stream.flush();
                }
            } catch (InterruptedException | IOException e) {
                // Ends on detach or on a write failure; the stream is not closed here.
                Log.i("xmpp/writer/stopped " + e);
            }
        }, "WriterThread");
        writer.start();
    }

    synchronized void detach() {
        // Once reader is cleared, new requests sent without whenOffline are dropped.
        reader = null;
        if (writer != null) {
            // The interrupt wakes a writer waiting in take. A writer in the middle of a frame
            // finishes it and stops at its next take.
            writer.interrupt();
            writer = null;
        }
    }

    /**
     * Checked, so every caller of send and sendIq must decide what a reused id means.
     */
    public static final class DuplicateIdException extends Exception {
        public DuplicateIdException(String id) {
            super("duplicate stanza id " + id);
        }
    }
}
