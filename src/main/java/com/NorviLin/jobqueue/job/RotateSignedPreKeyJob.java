/*
 * Wraps the key id, public key and signature in a PreKey when the job is made. On run it builds
 * the skey node through DeviceListStore and sends it in an iq with a fresh id. The send has no
 * callback, so no answer is read, and the log line is written right after sending, before any
 * answer could arrive.
 */
package com.NorviLin.jobqueue.job;

import com.NorviLin.DeviceListStore;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.PreKey;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

/**
 * Uploads a newly made signed pre-key: &lt;iq type=set xmlns=encrypt&gt;&lt;skey id&gt;&lt;value/&gt;&lt;signature/&gt;&lt;/skey&gt;&lt;/iq&gt;,
 * which replaces the one the server hands out in the account's key bundle.
 */
public final class RotateSignedPreKeyJob implements Runnable {
    private final PreKey preKey;

    public RotateSignedPreKeyJob(int id, byte[] publicKey, byte[] signature) {
        this.preKey = new PreKey(id, publicKey, signature);
    }

    @Override
    public void run() {
        MessageChannel channel = MessageChannel.getInstance();
        channel.sendNode(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "encrypt")},
                new ProtocolNode[]{DeviceListStore.preKeyNode("skey", preKey)}));
        Log.i("rotatesignedprekeyjob/sent id=" + preKey.id);
    }
}
