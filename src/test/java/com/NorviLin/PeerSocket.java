/*
 * Opens a second client connection to the loopback ChatServer so a test can act as another user.
 * Frames on the socket are a 4-byte length followed by that many bytes of a serialized
 * ProtocolNode. A daemon reader thread decodes each incoming frame into the received queue, and
 * send writes outgoing frames the same way. The constructor starts the reader before sending the
 * auth node, so the server's reply is never missed. Tests read with next, which returns whatever
 * comes next, or with await, which skips to a matching tag.
 */
package com.NorviLin;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a second client of the loopback ChatServer, logged in as jid, its stanzas gathered in received as they come. */
public final class PeerSocket implements Closeable {
    /**
     * Filled only by the reader thread and drained by next and await; LinkedBlockingQueue allows
     * that across threads.
     */
    public final BlockingQueue<ProtocolNode> received = new LinkedBlockingQueue<>();
    private final Socket socket;
    private final DataOutputStream out;

    public PeerSocket(int port, String jid) throws IOException {
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Each frame's length comes from readInt, then readFully blocks until the whole body has
        // arrived.
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    received.add(ProtocolNode.fromBytes(frame));
                }
            } catch (Exception e) {
                // closed
            }
        });
        // As a daemon, the reader never keeps the JVM running after the tests end.
        reader.setDaemon(true);
        reader.start();
        send(new ProtocolNode("auth", new Attribute[]{new Attribute("jid", jid)}));
    }

    public void send(ProtocolNode node) throws IOException {
        byte[] frame = node.toBytes();
        // The lock on out keeps each length and body together, so frames sent from two threads
        // cannot interleave.
        synchronized (out) {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    /** The next stanza received, waiting at most seconds for it. */
    public ProtocolNode next(int seconds) throws IOException, InterruptedException {
        // poll returns null on timeout; that is turned into a SocketTimeoutException so a missing
        // reply fails the test with a message.
        ProtocolNode node = received.poll(seconds, TimeUnit.SECONDS);
        if (node == null) {
            throw new SocketTimeoutException("nothing received in " + seconds + " s");
        }
        return node;
    }

    /** The next stanza with tag (and type, if given) received, the app's main looper running meanwhile. */
    public ProtocolNode await(String tag, String... type) throws Exception {
        return MainLooper.await(() -> {
            // Each check drains everything queued so far; stanzas that do not match are dropped,
            // not put back, so later next or await calls will not see them.
            for (ProtocolNode node = received.poll(); node != null; node = received.poll()) {
                // Only the first value in type is compared; with no type given, the tag alone
                // decides.
                if (tag.equals(node.tag) && (type.length == 0 || type[0].equals(node.getAttribute("type")))) {
                    return node;
                }
            }
            return null;
        });
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
