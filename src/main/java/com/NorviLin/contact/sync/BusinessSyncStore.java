/*
 * Holds the contact store that ContactSyncResultUpdater uses to persist each chat's registered
 * flag.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.data.ContactStore;

public class BusinessSyncStore
{
  public static BusinessSyncStore instance;
  final ContactStore dataAccess;
  
  public BusinessSyncStore(ContactStore dataAccess)
  {
    this.dataAccess = dataAccess;
  }
}
