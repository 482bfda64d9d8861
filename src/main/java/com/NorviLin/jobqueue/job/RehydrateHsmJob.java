/*
 * Runs once per received template message: it checks the expiry first, then flattens the template
 * into plain text and stores it as a text message keyed by the same chat and message id. The
 * expired path runs SendPermanentFailureReceiptJob directly on this thread rather than queueing
 * it, and it stores nothing.
 */
package com.NorviLin.jobqueue.job;

import android.text.TextUtils;

import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.localizedtext.ActionMessage;
import com.NorviLin.localizedtext.LocalizedTextProto;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a received template message (hsm) into the text message it stands for, its title, element
 * labels and footer on separate lines, and stores it (the store acks it). A job run after its expiry is dropped
 * and the sender told the message failed for good.
 */
public final class RehydrateHsmJob implements Runnable {
    private final ActionMessage.CallProto proto;
    private final String id;
    private final Jid jid;
    private final String participant;
    private final long timestamp;
    private final long expiry;
    private final int verifiedLevel;

    public RehydrateHsmJob(StringResources strings, ActionMessage.CallProto proto, String id, Jid jid, String participant, long timestamp, long expiry, Long verifiedNameSerial, int verifiedLevel, Integer priority) {
        this.proto = proto;
        this.id = id;
        this.jid = jid;
        this.participant = participant;
        this.timestamp = timestamp;
        this.expiry = expiry;
        this.verifiedLevel = verifiedLevel;
    }

    @Override
    public void run() {
        // Only a time strictly later than expiry counts as expired. With expiry 1000, a clock
        // reading of 1000 still rehydrates and 1001 does not. expiry must be in the same units as
        // Clock's now().
        if (Clock.getInstance().now() > expiry) {
            Log.w("rehydratehsmjob/expired " + jid + " " + id);
            new SendPermanentFailureReceiptJob(jid, participant, id).run();
            return;
        }
        LocalizedTextProto.TextTemplate template = proto.hsm;
        List<String> lines = new ArrayList<>();
        lines.add(template.title);
        for (LocalizedTextProto.TextTemplate.TextElement element : template.elements) {
            lines.add(element.label);
        }
        lines.add(template.footer);
        // Drops null and empty entries. A template with title "Hi", labels "" and "Tap" and no
        // footer becomes the two lines Hi and Tap, with no blank line between them.
        lines.removeIf(TextUtils::isEmpty);
        Message2 message = new TextMessage(new Message2.MessageKey(jid, false, id), timestamp);
        // participant is kept as remoteResource; it is the same value the failure receipt would
        // carry on the expired path.
        message.remoteResource = participant;
        message.verifiedLevel = verifiedLevel;
        message.setText(TextUtils.join("\n", lines));
        MessageStore.getInstance().addMessage(message);
    }
}
