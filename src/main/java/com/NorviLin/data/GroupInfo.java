/*
 * Pairs a group jid with whether the user was a member when the object was built; the flag never
 * changes after construction.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

/** What the app knows of a group a chat belongs to: active while the user is a member. */
public final class GroupInfo {
    public final Jid jid;
    private final boolean active;

    GroupInfo(Jid jid, boolean active) {
        this.jid = jid;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
