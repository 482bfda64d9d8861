/*
 * Applies a receipt, played or read report from one recipient to a message sent from this device,
 * first in memory and then in the database. The first step depends on the kind of chat. Status
 * chats only dispatch, broadcast chats update the recipient's own copy, one-to-one chats update
 * the message itself, and group chats wait for the receipt step. Then, under the shared read lock,
 * the task records per-recipient receipts where needed and folds them into one status. It writes
 * that status to the messages row and reports it through the callback and the dispatcher's retry
 * handler.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.os.Message;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageStatus;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

public final class TargetStatusUpdateTask implements Runnable {

   private final MessageStore3 store;
   private final MessageKey key;
   private final String remoteJid;
   private final int status;
   private final long timestamp;
   private final Callback callback;


   public TargetStatusUpdateTask(MessageStore3 store, MessageKey key, String remoteJid, int status, long timestamp, Callback callback) {
      this.store = store;
      this.key = key;
      this.remoteJid = remoteJid;
      this.status = status;
      this.timestamp = timestamp;
      this.callback = callback;
   }

   @Override
   public final void run() {
      MessageStore3 store = this.store;
      MessageKey key = this.key;
      String remoteJid = this.remoteJid;
      int status = this.status;
      long timestamp = this.timestamp;
      Callback callback = this.callback;
      // Keys not marked fromMe are rejected with an exception before anything is looked up.
      if(!key.fromMe) {
         throw new IllegalArgumentException("Message not from me " + key + " " + remoteJid);
      }

      Message2 message = store.messageIndex.findMessage(key);
      if(message == null) {
         Log.w("msgstore/updatetargetstatus/nosuchmessage: " + key);
         return;
      }

      if(message.status == 6) {
         Log.w("msgstore/updatetargetstatus/invalidmessage: " + key);
         return;
      }

      // Status chats skip the downgrade check and only dispatch; their status comes from the
      // aggregated receipts below.
      if(JidUtils.isStatusJid(message.key.remoteJid)) {
         store.notifier.dispatch(message, -1);
      } else if(JidUtils.isBroadcastJid(message.key.remoteJid)) {
         // Each broadcast recipient has its own copy of the message.
         Jid targetJid = store.account.getJid(remoteJid);
         // The copy is keyed by the recipient's JID, fromMe true and the same message id. A
         // missing copy, or a status that does not advance, ends the task without touching the
         // database.
         Message2 target = store.messageIndex.findMessage(new MessageKey(targetJid, true, message.key.id));
         if(target == null) {
            Log.w("msgstore/updatetargetstatus/nosuchmessage for broadcast: " + key + " " + remoteJid);
            return;
         }

         if(MessageStatus.compare(target.status, status) >= 0) {
            Log.w("msgstore/updatetargetstatus/statusdowngrade: " + key + " current:" + message.status + " new:" + status);
            return;
         }

         target.setStatus(status);
         store.notifier.dispatch(target, -1);
      } else if(!JidUtils.isGroupJid(message.key.remoteJid)) {
         if(MessageStatus.compare(message.status, status) >= 0) {
            Log.w("msgstore/updatetargetstatus/statusdowngrade: " + key + " current:" + message.status + " new:" + status);
            return;
         }

         message.setStatus(status);
         store.notifier.dispatch(message, -1);
      }

      // Every database step below runs under the read lock, which is released in finally even when
      // an unexpected status throws.
      store.readLock.lock();

      try {
         store.database.ensureOpen();
         boolean changed;
         if(!JidUtils.isGroupJid(message.key.remoteJid) && !JidUtils.isStatusJid(message.key.remoteJid)) {
            // For broadcasts, the report is recorded in the receipt state. When updateReceipt
            // returns true, the recipient's copy (key_remote_jid = remoteJid) gets the matching
            // timestamp column and the new status.
            if(JidUtils.isBroadcastJid(message.key.remoteJid)) {
               ReceiptStore.ReceiptState receiptState = store.receiptStore.getReceiptState(message.key);
               if(receiptState.updateReceipt(remoteJid, status, timestamp)) {
                  ContentValues values = new ContentValues(2);
                  // Only statuses 5, 8 and 13 have a timestamp column; any other value throws
                  // IllegalArgumentException.
                  switch(status) {
                  case 5:
                     values.put("receipt_device_timestamp", Long.valueOf(timestamp));
                     break;
                  case 8:
                     values.put("played_device_timestamp", Long.valueOf(timestamp));
                     break;
                  case 13:
                     values.put("read_device_timestamp", Long.valueOf(timestamp));
                     break;
                  default:
                     throw new IllegalArgumentException("Unexpected status " + status + " for message " + message.key + " " + remoteJid);
                  }

                  values.put("status", Integer.valueOf(status));
                  String[] args = {remoteJid, "1", message.key.id};
                  if(store.dbHelper.getWritableDatabase().update("messages", values, "key_remote_jid=? AND key_from_me=? AND key_id=?", args) != 1) {
                     Log.e("msgstore/updatemessagetargetstatusinbackground/update/failed " + message.key + " " + remoteJid);
                  }
               }

               // The aggregate is recomputed even when updateReceipt returned false, and it
               // replaces the local status used by the final write.
               status = receiptState.computeStatus(message.recipientCount);
               if(status == message.status) {
                  changed = false;
               } else {
                  message.setStatus(status);
                  changed = true;
               }
            } else {
               // One-to-one chats already set the status above, so the final write always runs.
               // For example, status 5 at time T writes receipt_device_timestamp T and status 5,
               // then calls back with StatusEvent(5, message).
               changed = true;
            }
         } else {
            // Per-recipient receipts are stored separately and folded into one status.
            ReceiptStore.ReceiptState receiptState = store.receiptStore.getReceiptState(message.key);
            if(receiptState.updateReceipt(remoteJid, status, timestamp)) {
               ContentValues values = new ContentValues(1);
               switch(status) {
               case 5:
                  values.put("receipt_device_timestamp", Long.valueOf(timestamp));
                  break;
               case 8:
                  values.put("played_device_timestamp", Long.valueOf(timestamp));
                  break;
               case 13:
                  values.put("read_device_timestamp", Long.valueOf(timestamp));
                  break;
               default:
                  throw new IllegalArgumentException("Unexpected status " + status + " for message " + message.key + " " + remoteJid);
               }

               String chatJid = Preconditions.checkNotNull(message.key.remoteJid).raw;
               String[] args = {chatJid, message.key.id, remoteJid};
               // The receipts row is updated first and inserted only when no row exists for this
               // chat, message id and recipient; a failed insert is logged, not thrown.
               if(store.dbHelper.getWritableDatabase().update("receipts", values, "key_remote_jid=? AND key_id=? AND remote_resource=?", args) == 0) {
                  values.put("key_remote_jid", chatJid);
                  values.put("key_id", message.key.id);
                  values.put("remote_resource", remoteJid);
                  if(store.dbHelper.getWritableDatabase().insert("receipts", values) == -1L) {
                     Log.e("msgstore/updatemessagetargetstatusinbackground/insert/failed " + message.key + " " + remoteJid);
                  }
               }
            }

            status = receiptState.computeStatus(message.recipientCount);
            if(status == message.status) {
               changed = false;
            } else {
               message.setStatus(status);
               changed = true;
            }
         }

         // The written status is the aggregate, so status 4 is accepted here with no timestamp
         // column.
         if(changed) {
            // Removes the key's ReceiptState entry from the shared pendingStatus cache once the
            // stored status changes.
            store.pendingStatus.remove(message.key);
            ContentValues values = new ContentValues(2);
            switch(status) {
            case 4:
               break;
            case 5:
               values.put("receipt_device_timestamp", Long.valueOf(timestamp));
               break;
            case 8:
               values.put("played_device_timestamp", Long.valueOf(timestamp));
               break;
            case 13:
               values.put("read_device_timestamp", Long.valueOf(timestamp));
               break;
            default:
               throw new IllegalArgumentException("Unexpected status " + status + " for message " + message.key + " " + remoteJid);
            }

            values.put("status", Integer.valueOf(status));
            // This updates the chat's own row, whereas the broadcast write above targets the
            // recipient's copy; anything other than exactly one updated row is logged.
            String[] args = {Preconditions.checkNotNull(message.key.remoteJid).raw, "1", message.key.id};
            if(store.dbHelper.getWritableDatabase().update("messages", values, "key_remote_jid=? AND key_from_me=? AND key_id=?", args) != 1) {
               Log.e("msgstore/updatemessagetargetstatusinbackground/update/failed " + message.key + " " + remoteJid);
            }

            // callback is not null-checked, so callers must supply one. The retry handler receives
            // what 2 when the status changed and what 10 when it did not, both with arg1 -1 and
            // the message as obj.
            callback.onResult(new MessageStore3.StatusEvent(status, message));
            Message.obtain(store.notifier.retryHandler, 2, -1, 0, message).sendToTarget();
         } else {
            Message.obtain(store.notifier.retryHandler, 10, -1, 0, message).sendToTarget();
         }
      } finally {
         store.readLock.unlock();
      }
   }
}
