/*
 * Holds the contact cache that ContactSyncResultUpdater uses to clear or update contact photos.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.ContactCache;

public class ContactSyncStore {

  public static ContactSyncStore instance;
  final ContactCache contactCache;

  public ContactSyncStore(ContactCache contactCache) {
    this.contactCache = contactCache;
  }
}
