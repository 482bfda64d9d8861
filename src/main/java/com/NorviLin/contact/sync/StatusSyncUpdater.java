/*
 * Saves the statuses carried in sync results in one batch, then asks the contact cache to load
 * profiles. StatusSyncCallback handles each result the cache reports.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.data.ContactCacheStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.messaging.SyncNotifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatusSyncUpdater
{
  public static StatusSyncUpdater instance;
  final SyncNotifier notifier;
  private final ContactCacheStore contactCache;
  private final ContactStore dataAccess;
  final GroupParticipantsStore profileChecker;
  final MessageStore contactStore;
  
  public StatusSyncUpdater(ContactStore dataAccess, SyncNotifier notifier, MessageStore contactStore, ContactCacheStore contactCache, GroupParticipantsStore profileChecker)
  {
    this.dataAccess = dataAccess;
    this.notifier = notifier;
    this.contactStore = contactStore;
    this.contactCache = contactCache;
    this.profileChecker = profileChecker;
  }
  
  final void applyStatus(Map<String, SyncUserResult> SyncResultMap)
  {
    // Entries with a null status are left out, so only results that carry one are saved; an input
    // with no statuses still calls saveStatuses with an empty map.
    Map statusMap = new HashMap();
    Iterator<Map.Entry<String, SyncUserResult>> iterator = SyncResultMap.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, SyncUserResult> entry = (Map.Entry)iterator.next();
      SyncUserResult syncUserResult = entry.getValue();
      if (syncUserResult.status != null) {
        statusMap.put(entry.getKey(), syncUserResult.status);
      }
    }
    this.dataAccess.saveStatuses(statusMap);
    // The callback reads notifier, profileChecker and contactStore from this updater, so those
    // fields stay package-private.
    this.contactCache.loadProfiles(new StatusSyncCallback(this));
  }
}
