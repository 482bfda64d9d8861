/*
 * Writes a pending update's contact and chat to their stores at most once.
 */
package com.NorviLin;

public final class ChatUpdateRunnable
implements Runnable
{
  private final ChatPreferenceStore.PendingUpdate pendingUpdate;

  public ChatUpdateRunnable (final ChatPreferenceStore.PendingUpdate pendingUpdate)
  {
    super();
    this.pendingUpdate = pendingUpdate;
  }

  @Override
  public final void run ()
  {
    final ChatPreferenceStore.PendingUpdate pendingUpdate = this.pendingUpdate;
    // The applied flag stops a later run from writing again. It is set only after both updates
    // have returned.
    if (!pendingUpdate.applied)
    {
      pendingUpdate.contactStore.update (pendingUpdate.contact);
      pendingUpdate.chatStore.update (pendingUpdate.chat);
      pendingUpdate.applied = true;
    }
  }
}
