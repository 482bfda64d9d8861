/*
 * A static entry point that receives the context, stores, session and the parsed fields of a
 * protocol message. Only the jid and the two key index values are read, and the only effect is one
 * log line.
 */
package com.NorviLin;

import android.content.Context;

import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.ConnectionSession;
import com.lanvedor.util.Log;

/**
 * Applies a received protocol message. The only kind this build knows carries the sender's key
 * index list and its hash, which a single-device account has no use for: it is logged.
 */
final class ProtocolMessageProcessor {
    private ProtocolMessageProcessor() {
    }

    static void process(Context context, MessageWorker mainThread, ChatStore chatStore, ChatRepository chatRepository, ConnectionSession session,
                        ContactStore contactStore, MessageStore messageStore, Jid jid, String keyIndexList, String keyIndexListHash) {
        // The list itself never reaches the log, only its length in characters, or "none" when it
        // is null; the hash is logged as given.
        Log.i("protocolmessage/key-index-list jid=" + jid + " hash=" + keyIndexListHash + " list=" + (keyIndexList == null ? "none" : keyIndexList.length() + " chars"));
    }
}
