/*
 * Builds one error receipt from the chat jid, the message id and an optional participant, and
 * sends it without waiting for an answer. RehydrateHsmJob runs it directly when a template message
 * has expired.
 */
package com.NorviLin.jobqueue.job;

import android.text.TextUtils;

import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the sender that a received message can never be shown here: &lt;receipt to id
 * [participant] type="error"&gt;, so it stops retrying.
 */
public final class SendPermanentFailureReceiptJob implements Runnable {
    private final Jid jid;
    private final String participant;
    private final String id;

    public SendPermanentFailureReceiptJob(Jid jid, String participant, String id) {
        this.jid = jid;
        this.participant = participant;
        this.id = id;
    }

    @Override
    public void run() {
        Log.i("sendpermanentfailurereceiptjob/send " + jid + " " + id);
        List<Attribute> attributes = new ArrayList<>();
        // jid must not be null, because its raw string becomes the to attribute.
        attributes.add(new Attribute("to", jid.raw));
        attributes.add(new Attribute("id", id));
        attributes.add(new Attribute("type", "error"));
        // A null participant and an empty one both leave the attribute out, so the receipt then
        // carries just to, id and type, in that order.
        if (!TextUtils.isEmpty(participant)) {
            attributes.add(new Attribute("participant", participant));
        }
        MessageChannel.getInstance().sendNode(new ProtocolNode("receipt", attributes.toArray(new Attribute[0])));
    }
}
