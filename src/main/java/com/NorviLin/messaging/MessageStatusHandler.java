/*
 * Routes two reader message types to the stores. Type 19 posts a delayed receipt, keyed from the
 * Bundle's remote_jid and msgid. Every other type must carry a CallParams in obj, and its isVideo
 * flag decides whether a TargetStatusUpdateTask runs on MessageStore3's handler. That task reports
 * back through onResult, which copies the resulting status into MessageStore only for group or
 * broadcast keys. One shared instance serves as both the handler and the task's callback.
 */
package com.NorviLin.messaging;

import android.os.Bundle;
import android.os.Message;

import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStore3;
import com.NorviLin.data.TargetStatusUpdateTask;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Callback;

/**
 * The status of own messages from the reader: a server ack (19) raises a stored message to 4, a
 * receipt from its recipient (1: delivered, read or played) to that status; a group or broadcast
 * message then gets the status its receipts add up to.
 */
public final class MessageStatusHandler implements MessageHandler, Callback<MessageStore3.StatusEvent> {
    /**
     * Eager singleton; the same object is passed to each TargetStatusUpdateTask as its callback.
     */
    private static final MessageStatusHandler INSTANCE = new MessageStatusHandler();

    private MessageStatusHandler() {
    }

    public static MessageStatusHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public int[] getHandledMessageTypes() {
        return new int[]{1, 19};
    }

    @Override
    public boolean handleMessage(int type, Message message) {
        JidResolver jids = JidResolver.getInstance();
        // The key is built as from-me (true) from remote_jid and msgid; count and timestamp are
        // passed on unchanged.
        if (type == 19) {
            Bundle data = message.getData();
            MessageStore.getInstance().postReceiptWithDelay(new Message2.MessageKey(jids.resolve(data.getString("remote_jid")), true, data.getString("msgid")),
                    data.getInt("count"), data.getLong("timestamp"), null);
            return true;
        }
        // Every type but 19 is cast to CallParams here; returning false when it is not video
        // reports the message as unhandled.
        MessageBuilder.CallParams status = (MessageBuilder.CallParams) message.obj;
        if (!status.isVideo) {
            return false;
        }
        MessageStore3 store = MessageStore3.getInstance();
        // The update runs on the store's own handler, not the caller's thread. The sender falls
        // back from platform to peerJid when platform is null.
        store.handler.post(new TargetStatusUpdateTask(store, new Message2.MessageKey(jids.resolve(status.peerJid), true, status.callId),
                status.platform != null ? status.platform : status.peerJid, status.appVersion, status.epochTimeMillis, this));
        return true;
    }

    @Override
    public void onResult(MessageStore3.StatusEvent event) {
        // One-to-one keys are left as the task stored them; only group and broadcast keys get the
        // summed status written.
        if (JidUtils.isGroup(event.message.key.jid) || JidUtils.isBroadcast(event.message.key.jid)) {
            MessageStore.getInstance().update(event.message.key, event.status);
        }
    }
}
