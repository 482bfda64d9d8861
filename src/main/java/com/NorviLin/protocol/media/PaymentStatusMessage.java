/*
 * Extends SystemMessage with five strings that hold semicolon-joined values, and builds a display
 * line from them when no text is stored. getText prefers the superclass text, so a stored line
 * always wins. Only when there is none are the fields split and handed to PaymentMessageFormatter.
 */
package com.NorviLin.protocol.media;

import android.text.TextUtils;

import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.message.SystemMessage;

/**
 * The system message that a payment's status changed; its fields are the semicolon-joined
 * descriptions PaymentTransactionUpdateTask writes, and its text (stored with it) the line they make.
 */
public final class PaymentStatusMessage extends SystemMessage {
    public String statusHistory;
    public String initialTimestamp;
    public String updateTimestamp;
    public String participants;
    public String amountInfo;

    public PaymentStatusMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }

    /**
     * The status-change line: statusHistory is old status, old metadata, new status, receiver and
     * sender name; participants the payment message's chat, fromMe and id; amountInfo the amount's
     * count and text.
     */
    @Override
    public String getText() {
        String text = super.getText();
        // A stored text is returned as is. With neither stored text nor statusHistory there is
        // nothing to build from, so null comes back.
        if (text != null || statusHistory == null) {
            return text;
        }
        String[] history = TextUtils.split(statusHistory, ";");
        String[] key = TextUtils.split(participants, ";");
        String[] amount = TextUtils.split(amountInfo, ";");
        // Passes to buildText, in this order: fromMe (key[1]), receiver, sender, new status, old
        // status, both timestamps, the amount text, then its count. history[1] and participants'
        // chat and id are not read.
        return PaymentMessageFormatter.getInstance().buildText(Boolean.parseBoolean(key[1]), history[3], history[4], Integer.parseInt(history[2]),
                Integer.parseInt(history[0]), Long.parseLong(initialTimestamp), Long.parseLong(updateTimestamp), amount[1], Integer.parseInt(amount[0]));
    }
}
