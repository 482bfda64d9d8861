/*
 * Assembles and sends this device's encryption key bundle over the message channel. sendPreKeys
 * makes pre-keys when the store has none, drains every one-time pre-key from the store, and wraps
 * them in one iq with the registration id, the identity key and the signed pre-key. The static
 * node builders do the byte and tag layout. The single instance is created lazily from the shared
 * AxolotlStore and MessageChannel.
 */
package com.NorviLin;

import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.PreKey;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This device's key bundle on the server. sendPreKeys uploads it as &lt;iq type=set
 * xmlns=encrypt&gt; holding &lt;registration&gt;, &lt;identity&gt;, &lt;skey id&gt;&lt;value/&gt;
 * &lt;signature/&gt;&lt;/skey&gt; and &lt;list&gt; of one-time &lt;key id&gt;s; preKeysSent (guarded by
 * this) tells that it was done on this connection.
 */
public final class DeviceListStore {
    private static volatile DeviceListStore instance;
    private final AxolotlStore axolotlStore;
    private final MessageChannel channel;
    public boolean preKeysSent;

    private DeviceListStore(AxolotlStore axolotlStore, MessageChannel channel) {
        this.axolotlStore = axolotlStore;
        this.channel = channel;
    }

    public static DeviceListStore getInstance() {
        if (instance == null) {
            // Double-checked creation: the volatile field lets other threads see the finished
            // instance without taking the lock.
            synchronized (DeviceListStore.class) {
                if (instance == null) {
                    instance = new DeviceListStore(AxolotlStore.getInstance(), MessageChannel.getInstance());
                }
            }
        }
        return instance;
    }

    /** Uploads the identity, the signed pre-key and every pre-key not yet handed out. */
    public void sendPreKeys() {
        if (!axolotlStore.hasPreKeys()) {
            axolotlStore.generatePreKeys();
        }
        List<ProtocolNode> keys = new ArrayList<>();
        // takePreKey is called until it returns null, so each run sends every pre-key the store
        // holds at that moment.
        for (PreKey preKey = AxolotlStore.takePreKey(axolotlStore); preKey != null; preKey = AxolotlStore.takePreKey(axolotlStore)) {
            keys.add(preKeyNode("key", preKey));
        }
        ProtocolNode[] bundle = {registrationNode(axolotlStore), new ProtocolNode("identity", null, axolotlStore.getIdentityKey()),
                preKeyNode("skey", axolotlStore.signedPreKeyStore.getSignedPreKey()), new ProtocolNode("list", null, keys.toArray(new ProtocolNode[0]))};
        // sendNode is given no reply callback, so preKeysSent records only that the node was
        // handed to the channel.
        channel.sendNode(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "encrypt")}, bundle));
        synchronized (this) {
            preKeysSent = true;
        }
        Log.i("devicelist/prekeys/sent count=" + keys.size());
    }

    /** The registration id, 4 bytes big-endian. */
    public static ProtocolNode registrationNode(AxolotlStore store) {
        int id = store.getLocalRegistrationId();
        // The shifts take the bytes from most to least significant, e.g. id 258 gives 0, 0, 1, 2.
        return new ProtocolNode("registration", null, new byte[]{(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
    }

    /** A pre-key as &lt;tag id&gt;public key&lt;/tag&gt;, a signed one as &lt;tag id&gt;&lt;value/&gt;&lt;signature/&gt;&lt;/tag&gt;. */
    public static ProtocolNode preKeyNode(String tag, PreKey preKey) {
        Attribute[] id = {new Attribute("id", String.valueOf(preKey.id))};
        // A missing signature marks a one-time pre-key; a signed pre-key gets value and signature
        // children.
        if (preKey.signature == null) {
            return new ProtocolNode(tag, id, preKey.publicKey);
        }
        return new ProtocolNode(tag, id, new ProtocolNode[]{new ProtocolNode("value", null, preKey.publicKey), new ProtocolNode("signature", null, preKey.signature)});
    }
}
