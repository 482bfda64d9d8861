/*
 * A Runnable built around one message and optional key material. Its run either reschedules an own
 * message through ConnectionSession or builds a retry receipt and sends it on the session's
 * channel. The retry count comes from MessageStatusStore and is incremented on each run, so every
 * run for the same key reports a higher count. The key nodes come from DeviceListStore's builders,
 * and the registration node is built from AxolotlStore.
 */
package com.NorviLin.messaging;

import android.text.TextUtils;

import com.NorviLin.DeviceListStore;
import com.NorviLin.JobQueue;
import com.NorviLin.MessageWorker;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.MessageStatusStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.PreKey;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the sender of a message that failed to decrypt to send it again: &lt;receipt type=retry to
 * id [participant]&gt;&lt;retry count id t v=1/&gt;&lt;registration/&gt;, with &lt;keys&gt; (identity,
 * skey, key) when fresh key material is given. With resend it sends an own message again instead.
 */
public final class SendTask implements Runnable {
    private final ConnectionSession session;
    private final AxolotlStore axolotlStore;
    private final MessageStatusStore statusStore;
    private final Message2 message;
    /**
     * A non-null identityKey decides whether a keys node is sent. When it is, signedPreKey is
     * always included and preKey only when it is non-null.
     */
    private final byte[] identityKey;
    private final PreKey signedPreKey;
    private final PreKey preKey;
    private final boolean resend;

    public SendTask(JidResolver jidResolver, ConnectionSession session, JobQueue jobQueue, DeviceListStore deviceListStore, MessageWorker mainThread,
                    AxolotlStore axolotlStore, MessageStatusStore statusStore, Message2 message, byte[] identityKey, PreKey signedPreKey, PreKey preKey, boolean resend) {
        this.session = session;
        this.axolotlStore = axolotlStore;
        this.statusStore = statusStore;
        this.message = message;
        this.identityKey = identityKey;
        this.signedPreKey = signedPreKey;
        this.preKey = preKey;
        this.resend = resend;
    }

    @Override
    public void run() {
        // A resend skips the receipt and leaves the retry count untouched.
        if (resend) {
            session.schedule(message, true, 0L);
            return;
        }
        // The receipt carries the count as it stands after this increment.
        int count = statusStore.incrementRetryCount(message.key);
        Log.i("sendtask/retry-receipt " + message.key + " count=" + count + " keys=" + (identityKey != null));
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("to", message.key.remoteJid.raw));
        attributes.add(new Attribute("id", message.key.id));
        attributes.add(new Attribute("type", "retry"));
        // TextUtils.isEmpty also covers null, so participant is added only for a non-empty
        // remoteResource.
        if (!TextUtils.isEmpty(message.remoteResource)) {
            attributes.add(new Attribute("participant", message.remoteResource));
        }
        List<ProtocolNode> children = new ArrayList<>();
        // t is sent in seconds: a timestamp of 5000 ms gives t=5.
        children.add(new ProtocolNode("retry", new Attribute[]{new Attribute("count", String.valueOf(count)), new Attribute("id", message.key.id),
                new Attribute("t", String.valueOf(message.timestamp / 1000L)), new Attribute("v", "1")}));
        children.add(DeviceListStore.registrationNode(axolotlStore));
        if (identityKey != null) {
            List<ProtocolNode> keys = new ArrayList<>();
            // The identity key travels as the node's data, not as an attribute.
            keys.add(new ProtocolNode("identity", null, identityKey));
            keys.add(DeviceListStore.preKeyNode("skey", signedPreKey));
            if (preKey != null) {
                keys.add(DeviceListStore.preKeyNode("key", preKey));
            }
            children.add(new ProtocolNode("keys", null, keys.toArray(new ProtocolNode[0])));
        }
        session.channel.sendNode(new ProtocolNode("receipt", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0])));
    }
}
