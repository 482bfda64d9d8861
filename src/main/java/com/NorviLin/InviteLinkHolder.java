package com.NorviLin;

/**
 * Wraps one InviteLinkState in a public final field, set once at construction.
 */
public final class InviteLinkHolder
{
    public final AcceptInviteLinkActivity.InviteLinkState listener;

    InviteLinkHolder(AcceptInviteLinkActivity.InviteLinkState listener)
    {this.listener = listener;}
}
