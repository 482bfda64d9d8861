/*
 * A lazily created singleton that logs chat-level actions with their code, jid, message row id and
 * count; log and record do the same thing.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

/** The user's actions on whole chats (3 archive, 4 unarchive), with the message row and count they cover. */
public final class ChatActionLog {
    private static volatile ChatActionLog instance;

    public static ChatActionLog getInstance() {
        // Double-checked locking on the volatile field creates at most one instance.
        if (instance == null) {
            synchronized (ChatActionLog.class) {
                if (instance == null) {
                    instance = new ChatActionLog();
                }
            }
        }
        return instance;
    }

    public void record(int action, Jid jid, long rowId, int count) {
        Log.i("chat-action/" + action + " " + jid + " row=" + rowId + " count=" + count);
    }

    public void log(int action, Jid jid, long rowId, int count) {
        record(action, jid, rowId, count);
    }
}
