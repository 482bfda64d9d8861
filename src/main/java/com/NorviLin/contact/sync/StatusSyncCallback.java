/*
 * Callback given to the contact cache by StatusSyncUpdater.applyStatus. Each non-null result is a
 * Jid that is always reported to the sync notifier.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.Callback;

final class StatusSyncCallback
  implements Callback
{
  private final StatusSyncUpdater parent;
  
  StatusSyncCallback(StatusSyncUpdater parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onResult(Object contact)
  {
    StatusSyncUpdater updater = this.parent;
    if (contact != null)
    {
      Jid jid = (Jid)contact;
      boolean isParticipant;
      // The chat is cleared unless the jid is a user jid the participants store does not report;
      // non-user jids are always cleared.
      if ((JidUtils.isUserJid(jid)) && (!updater.profileChecker.isParticipant(jid))) {
        isParticipant = false;
      } else {
        isParticipant = true;
      }
      if (isParticipant) {
        updater.contactStore.clearChat(jid);
      }
      updater.notifier.notifyChanged(jid);
    }
  }
}
