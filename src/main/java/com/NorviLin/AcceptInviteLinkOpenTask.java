package com.NorviLin;

import com.lanvedor.util.Log;

final class AcceptInviteLinkOpenTask
implements Runnable
{
  private final AcceptInviteLinkActivity activity;

  AcceptInviteLinkOpenTask (final AcceptInviteLinkActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public final void run ()
  {
    final AcceptInviteLinkActivity activity = this.activity;
    // Opens the chat only once it exists and no join is in progress, and only once. Otherwise it
    // waits for a later change.
    if (activity.chatRepository.hasChat (activity.jid) && !activity.isJoining() && !activity.isFinishing())
    {
      Log.i ("acceptlink/onConversationsListChanged/ok/" + activity.jid);
      activity.startActivity (Conversation.createIntent (activity, activity.jid.rawJid));
      activity.finish();
    }
  }
}
