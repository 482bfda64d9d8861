/*
 * Callback that GroupCreator calls last, with the new group's resolved jid.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

/** Hears that the server created a group. */
interface GroupListener {
    void onGroupCreated(Jid group);
}
