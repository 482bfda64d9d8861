/*
 * Owns the single socket to the chat host and runs the login handshake over it. connect starts a
 * thread that runs login, which writes one length-prefixed auth node and reads one length-prefixed
 * answer. On success, login hands the output stream to MessageChannel and the same input stream to
 * a ReaderThread. login and close both lock this instance and share the socket field, so at most
 * one connection is live, and a reader can only close the connection it was built for. After login
 * come the key upload, the properties request and the block list request, in that order; only then
 * are connectivity listeners told.
 */
package com.NorviLin.messaging;

import android.content.Context;
import android.os.Message;

import com.NorviLin.AppConfig2;
import com.NorviLin.ConnectionManager;
import com.NorviLin.DeviceListStore;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallCrypto;
import com.NorviLin.protocol.PaymentResponseParser;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the connection to the chat host (ChatHostConfig), logs in with the own jid
 * (&lt;auth jid/&gt;, answered by &lt;success t/&gt;), then runs the MessageChannel writer and a
 * ReaderThread over a CallCrypto until either side closes. Each connection uploads the own key
 * bundle once (DeviceListStore) and asks for the server's properties; ChatConnectivity hears of
 * every login and close.
 */
public final class MessagingClient implements ConnectionManager.Connection {
    /**
     * Serves both as the connect timeout and as the read timeout while waiting for the login
     * answer; the read timeout is lifted after success.
     */
    private static final int TIMEOUT_MS = 20000;
    /**
     * The largest login answer accepted, 65536 bytes, so a bad length prefix cannot make login
     * allocate a huge array.
     */
    private static final int MAX_LOGIN_FRAME = 1 << 16;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built client.
     */
    private static volatile MessagingClient instance;
    private final Context context;
    private final ConnectionSession session;
    private final MessageChannel channel;
    private final AppConfig2 account;
    /**
     * The live connection, or null when disconnected. It is the connected test for both login and
     * close, and it changes only under this instance's lock.
     */
    private Socket socket;

    private MessagingClient(Context context, ConnectionSession session, MessageChannel channel, AppConfig2 account) {
        this.context = context;
        this.session = session;
        this.channel = channel;
        this.account = account;
        // Registration happens in the constructor, so the first getInstance call is what makes
        // this client ConnectionManager's connection.
        ConnectionManager.getInstance().setConnection(this);
    }

    public static MessagingClient getInstance() {
        if (instance == null) {
            synchronized (MessagingClient.class) {
                if (instance == null) {
                    instance = new MessagingClient(AppComponent.instance.context, ConnectionSession.getInstance(), MessageChannel.getInstance(), AppConfig2.getInstance());
                }
            }
        }
        return instance;
    }

    /** Logs in on a background thread; reconnect first drops a live connection. */
    @Override
    public void connect(boolean reconnect, boolean fromPush, boolean fromAlarm, String pushId, String reason, boolean foreground, int attempt) {
        Log.i("xmpp/connection/connect reconnect=" + reconnect + " push=" + fromPush + " alarm=" + fromAlarm + " reason=" + reason + " foreground=" + foreground + " attempt=" + attempt);
        // A reconnect closes the current socket before the new attempt; without it, login would
        // see the socket and return without connecting.
        if (reconnect) {
            disconnect();
        }
        // login blocks on the network, so it runs off the caller's thread; its boolean result is
        // dropped here, and failures are only logged.
        new Thread(this::login, "ConnectionThread").start();
    }

    /** Connects and logs in unless connected; false when there is no host or account, or it failed. */
    public synchronized boolean login() {
        // When already connected, a second connect, or a call that waited on the lock, returns
        // without opening another socket.
        if (socket != null) {
            return true;
        }
        String host = ChatHostConfig.getChatHost(context);
        Jid me = account.getMeJid();
        // With no host, no own jid, or a logged-out session, nothing is opened and the caller gets
        // false.
        if (host == null || me == null || session.loggedOut) {
            Log.w("xmpp/connection/no-login host=" + host + " me=" + me + " loggedOut=" + session.loggedOut);
            return false;
        }
        Socket connection = new Socket();
        try {
            // The port follows the last colon: "host:5222" splits at index 4 into "host" and 5222.
            // A host without a colon makes substring throw, which the RuntimeException catch turns
            // into false.
            int colon = host.lastIndexOf(':');
            connection.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), TIMEOUT_MS);
            connection.setSoTimeout(TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each frame is a 4-byte big-endian length (DataOutputStream.writeInt) followed by the
            // node's bytes; the auth node carries only the own raw jid.
            byte[] auth = new ProtocolNode("auth", new Attribute[]{new Attribute("jid", me.raw)}).toBytes();
            out.writeInt(auth.length);
            out.write(auth);
            out.flush();
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // The answer uses the same framing; a negative or oversized length is rejected before
            // any array is allocated.
            int length = in.readInt();
            if (length < 0 || length > MAX_LOGIN_FRAME) {
                throw new ProtocolException2("bad login answer length " + length);
            }
            byte[] frame = new byte[length];
            in.readFully(frame);
            ProtocolNode answer = ProtocolNode.fromBytes(frame);
            // Any tag other than success ends the attempt; the socket is closed here because it
            // was never stored in the field.
            if (!"success".equals(answer.tag)) {
                Log.w("xmpp/connection/login-failed " + answer);
                connection.close();
                return false;
            }
            // Reads now block without limit, because the reader thread waits on the server for as
            // long as the connection lives.
            connection.setSoTimeout(0);
            // t is in seconds and the clock takes milliseconds: t=5 gives 5000. A missing t sets
            // the server time to 0.
            Clock.getInstance().setServerTime(answer.getLongAttribute("t", 0L) * 1000L);
            Reader reader = new Reader(connection);
            ReaderThread.StanzaDispatcher dispatcher = new ReaderThread.StanzaDispatcher(reader);
            // The stream that read the login answer is reused by CallCrypto, so nothing sent after
            // the answer is lost between the handshake and the reader.
            CallCrypto callCrypto = new CallCrypto(context, in, dispatcher, channel.pending, new PaymentResponseParser(), PaymentsManager.getInstance());
            // The socket is stored before the reader starts, so the reader's close(connection)
            // matches it. A close that comes early waits on this lock until login returns.
            socket = connection;
            channel.attach(out, callCrypto);
            session.state.connected = session.state.authenticated = true;
            Log.i("xmpp/connection/logged-in " + me);
            new ReaderThread(reader, callCrypto).start();
            // The flag is read under the store's lock, the same lock close uses to clear it, so
            // each new connection uploads the key bundle again.
            DeviceListStore keys = DeviceListStore.getInstance();
            boolean upload;
            synchronized (keys) {
                upload = !keys.preKeysSent;
            }
            if (upload) {
                keys.sendPreKeys();
            }
            // These requests go out on the channel attached above; their answers come back through
            // the callbacks passed to sendIq.
            requestProps();
            requestBlocklist(dispatcher);
            ChatConnectivity.instance.notifyChanged(true);
            return true;
        } catch (IOException | ProtocolException2 | RuntimeException e) {
            Log.w("xmpp/connection/login-error " + host, e);
            try {
                connection.close();
            } catch (IOException ignored) {
                // already broken
            }
            return false;
        }
    }

    /** Asks for the server's properties (&lt;iq get xmlns="w"&gt;&lt;props/&gt;); an answer holding them goes to AppConfig. */
    private void requestProps() throws ProtocolException2 {
        // The iq id comes from the channel's counter. A DuplicateIdException from sendIq is
        // rethrown as ProtocolException2 so that login's catch handles it.
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "w")},
                    new ProtocolNode[]{new ProtocolNode("props", null)}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                    // An answer with no props child is ignored; otherwise CallCrypto turns it into
                    // a Message that is dispatched like any reader message.
                    if (node.getChild("props") != null) {
                        MessageHandler.dispatch(CallCrypto.readProps(node.getChild("props")));
                    }
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            throw new ProtocolException2(e.getMessage());
        }
    }

    /** Asks for the server's block list (&lt;iq get xmlns="blocklist"/&gt;); its &lt;list&gt;&lt;item jid/&gt;s become the app's. */
    private void requestBlocklist(ReaderThread.StanzaDispatcher dispatcher) throws ProtocolException2 {
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "blocklist")}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                    // An answer without a list still reaches the dispatcher, as an empty set.
                    java.util.Set<Jid> jids = new java.util.HashSet<>();
                    ProtocolNode list = node.getChild("list");
                    for (ProtocolNode item : list == null ? java.util.Collections.<ProtocolNode>emptyList() : list.getChildren("item")) {
                        jids.add(com.NorviLin.jid.JidResolver.getInstance().resolve(item.getRequiredAttribute("jid")));
                    }
                    dispatcher.onBlocklist(jids);
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            throw new ProtocolException2(e.getMessage());
        }
    }

    @Override
    public void disconnect() {
        close(null);
    }

    /** Closes the connection when it is expected, or any connection when expected is null. */
    private synchronized void close(Socket expected) {
        // With an expected socket, the close of an old reader is ignored once a newer connection
        // has replaced it; disconnect passes null to close whatever is open.
        if (socket == null || expected != null && socket != expected) {
            return;
        }
        Log.i("xmpp/connection/disconnect");
        session.state.connected = session.state.authenticated = false;
        // The channel is detached before the socket closes, so no further sends use the dying
        // stream.
        channel.detach();
        try {
            socket.close();
        } catch (IOException e) {
            Log.w("xmpp/connection/close", e);
        }
        socket = null;
        DeviceListStore keys = DeviceListStore.getInstance();
        synchronized (keys) {
            // Cleared so that the next login uploads the key bundle again.
            keys.preKeysSent = false;
        }
        ChatConnectivity.instance.notifyChanged(false);
    }

    /** The end of one connection's reader: its events, and its close. */
    private final class Reader implements ReaderThread.ReaderCallback {
        /**
         * The socket this reader was built for; close compares it with the live one.
         */
        private final Socket connection;

        Reader(Socket connection) {
            this.connection = connection;
        }

        @Override
        public void onMessage(Message message) {
            // Reader messages go through the same static dispatch as the props answer.
            MessageHandler.dispatch(message);
        }

        @Override
        public void onStanzaAck(StanzaKey stanzaKey) {
            Log.i("xmpp/connection/ack " + stanzaKey);
        }

        @Override
        public void onIqResult(String id, ProtocolNode protocolNode) {
            Log.i("xmpp/connection/iq-result " + id + " " + protocolNode);
        }

        @Override
        public void onPing(long timestamp) {
            Log.i("xmpp/connection/ping " + timestamp);
        }

        @Override
        public void onLogout() {
            // A server logout ends the connection the same way an error does; session.loggedOut is
            // not set on this path, so a later connect can log in again.
            close(connection);
        }

        @Override
        public void onError() {
            close(connection);
        }
    }
}
