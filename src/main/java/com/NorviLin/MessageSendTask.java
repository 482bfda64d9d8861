package com.NorviLin;

import android.os.Bundle;
import android.os.Message;

import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.MessageChannel;

import java.util.List;

/**
 * One group request for the chat server, as MessageChannel.send(Message) takes it: the request
 * code (16 leaves the group) in arg1, the group and the own jid in a Bundle.
 */
final class MessageSendTask {
    private final AppConfig2 account;
    private final MessageChannel ids;
    final String rawJid;
    private final int type;

    /** A leave (16) uses none of groups, subject, participants and callback. */
    MessageSendTask(AppConfig2 account, MessageChannel ids, GroupLeaveManager groups, String rawJid, String subject, List<Jid> participants, int type, Runnable callback) {
        this.account = account;
        this.ids = ids;
        this.rawJid = rawJid;
        this.type = type;
    }

    MessageSendTask(AppConfig2 account, MessageChannel ids, GroupLeaveManager groups, Jid jid, String subject, List<Jid> participants, int type, Runnable callback) {
        this(account, ids, groups, jid.raw, subject, participants, type, callback);
    }

    Message toMessage() {
        Bundle data = new Bundle();
        data.putString("id", ids.nextId());
        data.putString("jid", rawJid);
        Jid me = account.getMeJid();
        if (me != null) {
            data.putString("from", me.raw);
        }
        return Message.obtain(null, 0, type, 0, data);
    }
}
