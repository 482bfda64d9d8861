/*
 * Status callback that writes each reported state into the shared InviteLinkState's status field,
 * overwriting the one before.
 */
package com.NorviLin;

import com.NorviLin.protocol.StatusCallback;

final class InviteLinkStateSetter implements StatusCallback
{
    private final AcceptInviteLinkActivity.InviteLinkState holder;

    InviteLinkStateSetter(AcceptInviteLinkActivity.InviteLinkState holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onStatus(int state)
    {holder.status = state;}
}
