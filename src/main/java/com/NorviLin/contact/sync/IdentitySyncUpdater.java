/*
 * Applies the identity parts of a batch of sync results. It saves business profiles that differ
 * from the known biz ids, saves verified levels, and removes identity records for results without
 * one. Then it compares old and new levels for each jid the identity store reports as changed. The
 * store's other list of jids is sent over the message channel as a get-identities request, but
 * only while the session is connected and authenticated. Changed jids reach the contact change
 * notifier through IdentityCleanupTask and the sync notifier directly.
 */
package com.NorviLin.contact.sync;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.MessageWorker;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.ContactUpdate;
import com.NorviLin.data.IdentityRecord;
import com.NorviLin.data.IdentityStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.SyncNotifier;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdentitySyncUpdater
{
  public static volatile IdentitySyncUpdater instance;
  private final MessageWorker connectionManager;
  /**
   * Package-private so IdentityCleanupTask can reach it.
   */
  final ContactChangeNotifier appSettings;
  private final SyncNotifier identityNotifier;
  private final MessageStore contactStore;
  private final IdentityStore identityStore;
  /**
   * Package-private; ContactSyncResultUpdater also writes the business-synced flag through this
   * store.
   */
  final ContactStore dataAccess;
  private final ConnectionSession messenger;
  
  public IdentitySyncUpdater(MessageWorker connectionManager, ConnectionSession messenger, ContactStore dataAccess, SyncNotifier identityNotifier, ContactChangeNotifier appSettings, MessageStore contactStore, IdentityStore identityStore)
  {
    this.connectionManager = connectionManager;
    this.messenger = messenger;
    this.dataAccess = dataAccess;
    this.identityNotifier = identityNotifier;
    this.appSettings = appSettings;
    this.contactStore = contactStore;
    this.identityStore = identityStore;
  }
  

  /**
   * ResultsMap is keyed by raw jid, and results with a null profile are skipped. BizIds and
   * RemoveIdentities may be null. When RemoveIdentities is null, every result without a verified
   * level has its record removed; otherwise only keys present in it do.
   */
  final void syncIdentities(Map<String, SyncUserResult> ResultsMap, Map<String, String> BizIds, Map<String, String> RemoveIdentities)
  {
    Map<String, BizProfile> BizIdDatasMap = new HashMap();
    Map<String, ContactUpdate.VerifiedLevel> InfoMap = new HashMap();
    // Holds records read before saveVerifiedLevels, for results flagged recordIdentity, so their
    // old level can be compared afterwards.
    Object records = new HashMap();
    Iterator iterator = ResultsMap.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, SyncUserResult> entry = (Map.Entry)iterator.next();
      String identityId = entry.getKey();
      ContactUpdate isBiz = entry.getValue().profile;
      if (isBiz == null) {
        continue;
      }
      /*看业务资料的sync 就是说之前有没有同步到*/
      boolean hasIdentityId = (BizIds != null) && (BizIds.containsKey(identityId)) && (BizIds.get(identityId) != null); // Id不为空，且已同步到
      boolean hasBId = isBiz.bizProfile != null; // 业务资料不为空
      // True when nothing changed: the known biz id equals the new profile id, or neither exists.
      // For example, a known id with a null new profile gives false, so null is stored for that
      // jid.
      boolean notInBizIds = ((hasIdentityId) && (hasBId) && (TextUtils.equals((CharSequence)BizIds.get(identityId), isBiz.bizProfile.id))) || ((!hasIdentityId) && (!hasBId));
      if (!notInBizIds)
      {
        /*再次更新数据*/
        BizIdDatasMap.put(identityId, isBiz.bizProfile);
      }
      if (isBiz.verifiedLevel != null)
      {
        ContactUpdate.VerifiedLevel verifiedLevel = isBiz.verifiedLevel;
        InfoMap.put(identityId, verifiedLevel);
        if (entry.getValue().recordIdentity) {
          ((Map)records).put(entry.getKey(), this.identityStore.getRecord(entry.getKey()));
        }
      }
      else
      {
        if ((RemoveIdentities != null) && (!RemoveIdentities.containsKey(identityId))) {
          continue;
        }
        this.identityStore.removeRecord(identityId);
      }
    }
    if (!BizIdDatasMap.isEmpty()) {
      this.dataAccess.contactDb.saveBizProfiles(BizIdDatasMap);
    }
    List changedJids;
    if (!InfoMap.isEmpty())
    {
      // The pair's first list is sent as a get-identities request, and its second is treated as
      // the changed jids.
      android.support.v4.util.Pair result = this.identityStore.saveVerifiedLevels(InfoMap);
      List missingJids = (List)result.first;
      changedJids = (List)result.second;
      if (!missingJids.isEmpty()) {
        ConnectionSession session = this.messenger;
        ArrayList jids = (ArrayList)missingJids;
        Log.i("app/send-get-identities jids=" + jids);
        // only sent while the session is up
        if (session.state.connected && session.state.authenticated) {
          MessageChannel dispatcher = session.dispatcher;
          Bundle bundle = new Bundle();
          bundle.putStringArrayList("jids", jids);
          dispatcher.send(Message.obtain(null, 0, 153, 0, bundle));
        }
      }
    } else {
      // With no verified levels there are no changed jids, so the posted task, the flush and the
      // notification all get an empty list.
      changedJids = new ArrayList();
      new ArrayList();
    }

    // Posted before the level comparison; the task iterates the same changedJids list.
    this.connectionManager.post(new IdentityCleanupTask(this, changedJids));
    if (changedJids != null)
    {
      int k = changedJids.size();
      for (int j = 0; j < k; j++)
      {
        String identityId = (String)changedJids.get(j);
        ContactUpdate.VerifiedLevel verifiedLevel = InfoMap.get(identityId);
        // A jid absent from InfoMap counts as level 0. The old level comes from the snapshot when
        // there is one, otherwise from the store.
        int newLevel = verifiedLevel != null ? verifiedLevel.level : 0;
        int oldLevel;
        if ((((Map)records).containsKey(identityId)) && (((Map)records).get(identityId) != null))
        {
          oldLevel = ((IdentityRecord)((Map)records).get(identityId)).verifiedLevel;
        }
        else
        {
          IdentityRecord record = this.identityStore.getRecord(identityId);
          oldLevel = record != null ? record.verifiedLevel : 0;
        }
        // Only a real change is recorded; for example, old 0 and new 2 calls
        // updateVerifiedLevel(jid, 0, 2).
        if (oldLevel != newLevel) {
          this.contactStore.updateVerifiedLevel(identityId, oldLevel, newLevel);
        }
      }
    }
    // The flush and the identity notification run on every call, even when nothing changed.
    this.dataAccess.flush();
    this.identityNotifier.notifyIdentities(new HashSet(changedJids));
  }
}
