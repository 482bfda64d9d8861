/*
 * Runnable that syncIdentities posts to the message worker. When run, it resolves each changed jid
 * string to a Jid and reports it to the contact change notifier; a null list does nothing.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.jid.JidResolver;

import java.util.List;

final class IdentityCleanupTask
  implements Runnable
{
  private final IdentitySyncUpdater updater;
  private final List jids;
  
  IdentityCleanupTask(IdentitySyncUpdater updater, List jids)
  {
    this.updater = updater;
    this.jids = jids;
  }
  
  @Override
  public final void run()
  {
    IdentitySyncUpdater updater = this.updater;
    List jids = this.jids;
    if (jids != null)
    {
      for (String jid : (List<String>)jids) {
        updater.appSettings.notifyContactChanged(JidResolver.getInstance().resolve(jid));
      }
    }
  }
}
