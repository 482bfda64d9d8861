/*
 * Mutable holder of a user key and that user's last-seen time; only code in this package can
 * create one.
 */
package com.NorviLin.messaging;

/** When a user was last heard from, as SessionManager keeps it. */
public final class SessionState {
    public final String user;
    public long lastSeenTime;

    SessionState(String user, long lastSeenTime) {
        this.user = user;
        this.lastSeenTime = lastSeenTime;
    }
}
