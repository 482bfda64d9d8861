/*
 * A process-wide singleton tracking offline-created groups by their pending jid. markInProgress
 * and markDone bracket a resend in a set. register stores the GroupCreator to call back, and
 * onCreated hands the server's gid to that creator and then forgets it. getMessage reads the
 * group's earliest stored message. Both collections are concurrent, so different threads can mark
 * and register without extra locking.
 */
package com.NorviLin;

import android.database.Cursor;

import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups made while offline, listed under a temporary jid until the server creates them: which
 * are being sent again, and the creators that wait for the server's answer.
 */
public final class UploadStatus {
    private static volatile UploadStatus instance;
    /**
     * A concurrent key set: adding the same jid twice keeps one entry, so a single markDone clears
     * it.
     */
    private final Set<Jid> inProgress = ConcurrentHashMap.newKeySet();
    private final Map<Jid, GroupCreator> creators = new ConcurrentHashMap<>();

    public static UploadStatus getInstance() {
        if (instance == null) {
            synchronized (UploadStatus.class) {
                if (instance == null) {
                    instance = new UploadStatus();
                }
            }
        }
        return instance;
    }

    /** The pending group's first message, the one that created it; null when it has none. */
    Message2 getMessage(Jid pending) {
        // The lowest _id is the first message stored for that jid. try-with-resources closes the
        // cursor even when the message lookup throws.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase()
                .rawQuery("SELECT _id FROM messages WHERE key_remote_jid=? ORDER BY _id LIMIT 1", new String[]{pending.raw})) {
            return cursor.moveToFirst() ? MessageStore.getInstance().getMessageById(cursor.getLong(0)) : null;
        }
    }

    boolean isInProgress(Jid pending) {
        return inProgress.contains(pending);
    }

    void markInProgress(Jid pending) {
        inProgress.add(pending);
    }

    void markDone(Jid pending) {
        inProgress.remove(pending);
    }

    void register(Jid pending, GroupCreator creator) {
        // A second register for the same jid replaces the earlier creator, and only the latest one
        // hears the answer.
        creators.put(pending, creator);
    }

    /** The server's answer to a group creation: gid is the group that pending now is. */
    public void onCreated(Jid pending, String gid) {
        // remove rather than get, so each creator is called at most once. A repeated answer finds
        // nothing and is only logged.
        GroupCreator creator = creators.remove(pending);
        if (creator == null) {
            Log.w("group/create/no-creator " + pending);
            return;
        }
        creator.onGroupCreated(gid);
    }
}
