/*
 * Handler-side step of MessageStore3.updateStatusAsync that applies one status change to a cached
 * message. It refuses missing messages, statuses that do not move forward by
 * MessageStatus.compare, and status 9 except for mediaType 2 with origin 1, logging each refusal.
 * An accepted change is set on the message, dispatched and passed to the status tracker.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.MessageTypes;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Log;

final class StatusUpdateTask2 implements Runnable {

   private final MessageStore3 store;
   private final MessageKey key;
   private final int status;
   private final Callback callback;


   StatusUpdateTask2(MessageStore3 store, MessageKey key, int status, Callback callback) {
      this.store = store;
      this.key = key;
      this.status = status;
      this.callback = callback;
   }

   @Override
   public final void run() {
      MessageStore3 store = this.store;
      MessageKey key = this.key;
      int status = this.status;
      Callback callback = this.callback;
      Message2 message = store.messageIndex.findMessage(key);
      if(message == null) {
         Log.w("msgstore/update/nosuchmessage: " + key);
      } else if(MessageStatus.compare(message.status, status) >= 0) {
         Log.w("msgstore/update/statusdowngrade: " + key + " current:" + message.status + " new:" + status);
      } else if(status == 9 && (message.mediaType != 2 || message.origin != 1)) {
         Log.w("msgstore/update/status-played-non-ptt: " + key + " type=" + MessageTypes.getName(message.mediaType));
      } else {
         message.setStatus(status);
         if(status == 4) {
            Log.i("msgstore/update/receipt/server/delay " + (System.currentTimeMillis() - message.timestamp));
         }

         // Statuses 11 and 12 are set on the message but not dispatched.
         if(status != 11 && status != 12) {
            store.notifier.dispatch(message, -1);
         }

         // The callback is optional and runs only when addMessageInBackground returns true.
         if(store.statusTracker.addMessageInBackground(message, -1) && callback != null) {
            callback.onResult(message);
         }

      }
   }
}
