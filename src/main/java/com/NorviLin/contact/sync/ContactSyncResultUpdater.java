/*
 * Applies the outcome of a contact sync to local chat entries. Each SyncResult is matched by its
 * chat's raw jid to a SyncUserResult. For each match, it updates in turn the registered flag,
 * status, sidelist-synced flag, photo and business-synced flag, each only when its SyncFlags entry
 * is present and enabled. A write changes the in-memory ChatEntry2 first, then the contact
 * provider row, then tells the store's change listener. After the per-chat loop, identity and
 * status-update syncs run over the whole results map. getInstance builds this singleton and its
 * helper singletons lazily.
 */
package com.NorviLin.contact.sync;

import android.content.ContentValues;
import android.text.TextUtils;

import com.NorviLin.ContactCache;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.MessageWorker;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactCacheStore;
import com.NorviLin.data.ContactDb;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.IdentityStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.SyncFlags;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.SyncNotifier;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactSyncResultUpdater
{
  /**
   * Volatile, so the double-checked locking in getInstance publishes a fully constructed instance.
   */
  private static volatile ContactSyncResultUpdater instance;
  /**
   * Each helper only carries the dependency that applyResults reads from it; the database writes
   * themselves are done inline in this class.
   */
  private final BusinessSyncStore businessStore;
  private final IdentitySyncUpdater identityUpdater;
  private final StatusSyncStore statusStore;
  private final StatusSyncUpdater statusUpdater;
  private final ContactSyncStore contactSyncStore;
  private final SidelistSyncStore sidelistStore;
  
  private ContactSyncResultUpdater(StatusSyncStore statusStore, ContactSyncStore contactSyncStore, IdentitySyncUpdater identityUpdater, SidelistSyncStore sidelistStore, StatusSyncUpdater statusUpdater, BusinessSyncStore businessStore)
  {
    this.statusStore = statusStore;
    this.contactSyncStore = contactSyncStore;
    this.identityUpdater = identityUpdater;
    this.sidelistStore = sidelistStore;
    this.statusUpdater = statusUpdater;
    this.businessStore = businessStore;
  }
  
  /**
   * Double-checked lazy creation. Each helper singleton is created under its own class lock if
   * absent and is then shared with any other user of that static field. The updater itself is
   * created once, under this class's lock.
   */
  public static ContactSyncResultUpdater getInstance()
  {
    if (instance == null) {
      synchronized (ContactSyncResultUpdater.class)
      {
        if (instance == null)
        {
          if (StatusSyncStore.instance == null) {
            synchronized (StatusSyncStore.class)
            {
              if (StatusSyncStore.instance == null) {
                StatusSyncStore.instance = new StatusSyncStore(ContactStore.getInstance());
              }
            }
          }
          StatusSyncStore statusSyncStore = StatusSyncStore.instance;
          if (ContactSyncStore.instance == null) {
            synchronized (ContactSyncStore.class)
            {
              if (ContactSyncStore.instance == null) {
                ContactSyncStore.instance = new ContactSyncStore(ContactCache.getInstance());
              }
            }
          }
          ContactSyncStore contactSyncStore = ContactSyncStore.instance;
          if (IdentitySyncUpdater.instance == null) {
            synchronized (IdentitySyncUpdater.class)
            {
              if (IdentitySyncUpdater.instance == null) {
                IdentitySyncUpdater.instance = new IdentitySyncUpdater(MessageWorker.getInstance(), ConnectionSession.getInstance(), ContactStore.getInstance(), SyncNotifier.getInstance(), ContactChangeNotifier.instance, MessageStore.getInstance(), IdentityStore.getInstance());
              }
            }
          }
          IdentitySyncUpdater identitySyncUpdater = IdentitySyncUpdater.instance;
          if (SidelistSyncStore.instance == null) {
            synchronized (SidelistSyncStore.class)
            {
              if (SidelistSyncStore.instance == null) {
                SidelistSyncStore.instance = new SidelistSyncStore(ContactStore.getInstance());
              }
            }
          }
          SidelistSyncStore sidelistSyncStore = SidelistSyncStore.instance;
          if (StatusSyncUpdater.instance == null) {
            synchronized (StatusSyncUpdater.class)
            {
              if (StatusSyncUpdater.instance == null) {
                StatusSyncUpdater.instance = new StatusSyncUpdater(ContactStore.getInstance(), SyncNotifier.getInstance(), MessageStore.getInstance(), ContactCacheStore.getInstance(), GroupParticipantsStore.getInstance());
              }
            }
          }
          StatusSyncUpdater statusSyncUpdater = StatusSyncUpdater.instance;
          if (BusinessSyncStore.instance == null) {
            synchronized (BusinessSyncStore.class)
            {
              if (BusinessSyncStore.instance == null) {
                BusinessSyncStore.instance = new BusinessSyncStore(ContactStore.getInstance());
              }
            }
          }
          BusinessSyncStore businessSyncStore = BusinessSyncStore.instance;
          // Helpers are passed in the constructor's parameter order, which differs from the order
          // they were created in.
          instance = new ContactSyncResultUpdater(statusSyncStore, contactSyncStore, identitySyncUpdater, sidelistSyncStore, statusSyncUpdater, businessSyncStore);
        }
      }
    }
    return instance;
  }
  
  /**
   * Applies one result to one chat. The result's jid must be non-null and equal to the chat's jid,
   * or checkNotNull or the IllegalArgumentException fires. No biz ids or removal map are passed,
   * so the identity step gets nulls for both.
   */
  public final void applyUserUpdate(SyncUserResult syncUserResult, SyncFlags syncFlags, ChatEntry2 chat)
  {
    if (!Preconditions.checkNotNull(syncUserResult.jid).equals(chat.jid)) {
      throw new IllegalArgumentException("jid doesn't match, jid1=" + syncUserResult.jid + ", jid2=" + chat.jid);
    }
    // Results are keyed by the raw jid, matching the lookup by chat.rawJid in applyResults.
    applyResults(syncFlags, Collections.singletonMap(syncUserResult.jid.raw, syncUserResult), null, null, Collections.singletonList(new SyncResult(chat)));
  }
  
  /*最终去更新*/
  final void applyResults(SyncFlags syncFlags, Map<String, SyncUserResult> results, Map<String, String> bizIds, Map<String, String> removeIdentities, List<SyncResult> syncResults)
  {
    // results is keyed by raw jid; bizIds and removeIdentities may be null and are only passed on
    // to the identity sync. A chat with no entry in results gets no per-chat update.
    Iterator<SyncResult> iterator = syncResults.iterator();
    while (iterator.hasNext())
    {
      SyncResult syncResult = iterator.next();
      // A null chat throws here instead of being skipped.
      ChatEntry2 chat = Preconditions.checkNotNull(syncResult.chat);
      // Without a raw jid there is no key to look up in results, so the chat is logged and
      // skipped.
      if (chat.rawJid == null)
      {
        Log.w("syncresultupdater/skip/no-jid=" + syncResult.logId);
        continue;
      }
      SyncUserResult syncUserResult = results.get(syncResult.chat.rawJid);
      if (syncUserResult != null)
      {
        // Type 3 throws, which aborts the whole batch, including chats not yet processed and the
        // identity and status steps after the loop.
        if (syncUserResult.type == 3) {
          throw new IllegalArgumentException("syncUser with type=" + syncUserResult.type + " cannot be updated");
        }
        if ((syncFlags.whatsAppUser != null) && (syncFlags.whatsAppUser.enabled))
        {
          BusinessSyncStore businessStore = this.businessStore;
          // Only a mismatch is written: type 1 on an unregistered chat sets registered, type 2 on
          // a registered chat clears it. Any other type leaves it alone.
          if ((syncUserResult.type == 1 && !chat.registered) || (syncUserResult.type == 2 && chat.registered))
          {
            chat.registered = syncUserResult.type == 1;
            ContactStore contactStore = businessStore.dataAccess;
            ContactDb contactDb = contactStore.contactDb;
            String rawJid = chat.rawJid;
            boolean isWhatsAppUser = chat.registered;
            ContentValues values = new ContentValues(1);
            values.put("is_whatsapp_user", Boolean.valueOf(isWhatsAppUser));
            // A rejected provider update is only logged; the in-memory flag stays changed and the
            // listener is still told, as in the sidelist and business-synced blocks below.
            try {
              contactDb.resolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{rawJid});
            } catch (IllegalArgumentException e) {
              Log.e("unable to update is_whatsapp_user state  " + rawJid + ", " + isWhatsAppUser, e);
            }
            contactStore.changeListener.onContactChanged(chat);
          }
        }
        if ((syncFlags.status != null) && (syncFlags.status.enabled))
        {
          StatusSyncStore statusStore = this.statusStore;
          // statusType 2 clears any stored status. The write is skipped when the chat already has
          // timestamp 0 and null text.
          if (2 == syncUserResult.statusType)
          {
            if (chat.statusTimestamp > 0L || chat.statusText != null)
            {
              chat.statusText = null;
              chat.statusTimestamp = 0L;
              statusStore.dataAccess.updateStatus(chat.jid, 0L, null);
            }
          }
          else if (1 == syncUserResult.statusType)
          {
            // statusType 1 copies the result's text and timestamp when either differs;
            // TextUtils.equals treats two nulls as equal, so null text on both sides is no change.
            if (syncUserResult.statusTimestamp != chat.statusTimestamp || !TextUtils.equals(syncUserResult.statusText, chat.statusText))
            {
              chat.statusText = syncUserResult.statusText;
              chat.statusTimestamp = syncUserResult.statusTimestamp;
              statusStore.dataAccess.updateStatus(chat.jid, syncUserResult.statusTimestamp, syncUserResult.statusText);
            }
          }
          else
          {
            // Only 0 gets past this check; any other value throws and aborts the batch.
            if (syncUserResult.statusType != 0) {
              throw new IllegalArgumentException("unrecognized status type=" + syncUserResult.statusType);
            }
            // With statusType 0 the status is cleared only for a type 2 result. For example, type
            // 2 on a chat with timestamp 5 clears it, while type 1 keeps it.
            if (syncUserResult.type == 2 && (chat.statusTimestamp > 0L || chat.statusText != null))
            {
              chat.statusText = null;
              chat.statusTimestamp = 0L;
              statusStore.dataAccess.updateStatus(chat.jid, 0L, null);
            }
          }
        }
        // This block also needs the SyncResult to carry a sidelist value. The flag written comes
        // from the SyncResult, not from the user result.
        if ((syncFlags.sidelist != null) && (syncFlags.sidelist.enabled) && (syncResult.sidelistValue != null))
        {
          SidelistSyncStore sidelistStore = this.sidelistStore;
          if (chat.sidelistSynced != syncResult.sidelistSynced)
          {
            chat.sidelistSynced = syncResult.sidelistSynced;
            ContactStore contactStore = sidelistStore.dataAccess;
            Jid jid = chat.jid;
            boolean sidelistSynced = chat.sidelistSynced;
            ContactDb contactDb = contactStore.contactDb;
            ContentValues values = new ContentValues(1);
            values.put("is_sidelist_synced", Boolean.valueOf(sidelistSynced));
            try {
              contactDb.resolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{jid.raw});
            } catch (IllegalArgumentException e) {
              Log.e("unable to update contact sidelist sync " + jid + ", " + sidelistSynced, e);
            }
            // Listeners get onJidChanged here, while the registered-flag block uses
            // onContactChanged with the whole chat.
            contactStore.changeListener.onJidChanged(jid);
          }
        }
        if ((syncFlags.verifiedLevel != null) && (syncFlags.verifiedLevel.enabled))
        {
          ContactSyncStore contactSyncStore = this.contactSyncStore;
          // A type 2 result clears the photo whatever the ids are.
          if (syncUserResult.type == 2)
          {
            contactSyncStore.contactCache.clearPhoto(chat);
          }
          else if (chat.photoId != syncUserResult.photoId || chat.thumbnailPhotoId != syncUserResult.photoId)
          {
            // The photo is updated when either the full or the thumbnail id differs from the
            // result's photoId. The sidelist block above runs first, so this flag already reflects
            // any new sidelistSynced value.
            boolean isBusinessOrSidelisted = (chat.businessProfile != null && !TextUtils.isEmpty(chat.businessProfile.id)) || chat.sidelistSynced;
            contactSyncStore.contactCache.updatePhoto(chat.jid, syncUserResult.photoId, isBusinessOrSidelisted);
          }
        }
        if ((syncFlags.identity != null) && (syncFlags.identity.enabled))
        {
          IdentitySyncUpdater identityUpdater = this.identityUpdater;
          // The flag is only ever set here, never cleared, so later results for the same chat skip
          // the write.
          if (!chat.businessSynced)
          {
            chat.businessSynced = true;
            ContactStore contactStore = identityUpdater.dataAccess;
            Jid jid = chat.jid;
            ContactDb contactDb = contactStore.contactDb;
            ContentValues values = new ContentValues(1);
            values.put("is_business_synced", Boolean.valueOf(true));
            try {
              contactDb.resolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{jid.raw});
            } catch (IllegalArgumentException e) {
              Log.e("unable to update contact business sync " + jid + ", true", e);
            }
            contactStore.changeListener.onJidChanged(jid);
          }
        }
      }
    }
    // These run once per batch, after the per-chat loop, over every entry of results, including
    // entries no SyncResult pointed at.
    if ((syncFlags.identity != null) && (syncFlags.identity.enabled)) {
      this.identityUpdater.syncIdentities(results, bizIds, removeIdentities);
    }
    if ((syncFlags.statusUpdate != null) && (syncFlags.statusUpdate.enabled)) {
      this.statusUpdater.applyStatus(results);
    }
  }
}
