/*
 * Holds the contact store that ContactSyncResultUpdater uses to write status text and timestamp.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.data.ContactStore;

public class StatusSyncStore
{
  public static StatusSyncStore instance;
  final ContactStore dataAccess;
  
  public StatusSyncStore(ContactStore dataAccess)
  {
    this.dataAccess = dataAccess;
  }
}
