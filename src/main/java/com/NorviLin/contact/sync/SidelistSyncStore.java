/*
 * Holds the contact store that ContactSyncResultUpdater uses to persist the sidelist-synced flag.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.data.ContactStore;

public class SidelistSyncStore
{
  public static SidelistSyncStore instance;
  final ContactStore dataAccess;
  
  public SidelistSyncStore(ContactStore dataAccess)
  {
    this.dataAccess = dataAccess;
  }
}
