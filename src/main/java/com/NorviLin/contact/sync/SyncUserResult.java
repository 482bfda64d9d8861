/*
 * Carries one user's usync answer from ContactSyncManager to ContactSyncResultUpdater; jid and
 * type are fixed at construction, and the other fields are filled in afterwards.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.data.ContactUpdate;
import com.NorviLin.jid.Jid;

/**
 * The server's answer about one user: type 1 is an app user, 2 is not, 3 is an invalid number;
 * statusType 1 gives statusText and statusTimestamp, 2 clears the status, 0 leaves it.
 */
public final class SyncUserResult {
    public final Jid jid;
    public final int type;
    /**
     * ContactSyncManager sets only 0 or 1 here.
     */
    public int statusType;
    public String statusText;
    public long statusTimestamp;
    /** The status text to store in a status-update sync, or null. */
    public String status;
    /**
     * 0 when the answer had no picture id.
     */
    public int photoId;
    public ContactUpdate profile;
    /** Keep the identity record from before the sync, to compare verified levels after it. */
    public boolean recordIdentity;

    public SyncUserResult(Jid jid, int type) {
        this.jid = jid;
        this.type = type;
    }
}
