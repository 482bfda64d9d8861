/*
 * Singleton that gathers the collaborators used by message status updates and runs those updates
 * on the handler from HandlerFactory. updateStatusAsync only posts a StatusUpdateTask2, which
 * reads this object's fields; TargetStatusUpdateTask uses the same fields for per-recipient
 * receipts. The messages map and the pendingStatus cache are shared with MessageCacheHolder and
 * ReceiptStore rather than owned here.
 */
package com.NorviLin.data;

import android.os.Handler;
import android.support.v4.util.LruCache;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.lanvedor.util.Callback;

import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MessageStore3 {

   private static volatile MessageStore3 instance;

   public final Handler handler;

   final JidResolver account;

   final MessageDispatcher notifier;

   final MessageStore statusTracker;

   final MessageStatements database;

   final ReceiptStore receiptStore;

   final MessageLoader messageIndex;

   final DatabaseHelper dbHelper;

   final ReentrantReadWriteLock.ReadLock readLock;

   public final Map<MessageKey, Message2> messages;

   /**
    * The same LruCache instance as ReceiptStore.receiptStates; TargetStatusUpdateTask removes a
    * message's entry once the stored status changes.
    */
   final LruCache<MessageKey, ReceiptStore.ReceiptState> pendingStatus;


   private MessageStore3(JidResolver account, MessageDispatcher notifier, MessageStore statusTracker, MessageStatements database, HandlerFactory threadFactory, MessageLoader messageIndex, MessageCacheHolder cacheHolder, DatabaseLocks locks, ReceiptStore receiptStore) {
      this.account = account;
      this.notifier = notifier;
      this.statusTracker = statusTracker;
      this.database = database;
      this.messageIndex = messageIndex;
      this.receiptStore = receiptStore;
      this.handler = threadFactory.getHandler();
      this.dbHelper = locks.database;
      this.readLock = locks.lock.readLock();
      this.messages = cacheHolder.messages;
      this.pendingStatus = receiptStore.receiptStates;
   }

   public static MessageStore3 getInstance() {
      if(instance == null) {
         synchronized(MessageStore3.class) {
            if(instance == null) {
               instance = new MessageStore3(JidResolver.getInstance(), MessageDispatcher.getInstance(), MessageStore.getInstance(), MessageStatements.getInstance(), HandlerFactory.INSTANCE, MessageLoader.getInstance(), MessageCacheHolder.getInstance(), DatabaseLocks.getInstance(), ReceiptStore.getInstance());
            }
         }
      }

      return instance;
   }

   /**
    * Returns immediately. The lookup, checks and update happen later on the handler's thread, and
    * callback runs there only if the status tracker accepts the message.
    */
   public final void updateStatusAsync(MessageKey key, int status, Callback<Message2> callback) {
      this.handler.post(new StatusUpdateTask2(this, key, status, callback));
   }

   /**
    * Pairs a message with the status just written; it is passed to the callback of
    * TargetStatusUpdateTask.
    */
   public static final class StatusEvent {

      public int status;
      public Message2 message;


      public StatusEvent(int status, Message2 message) {
         this.status = status;
         this.message = message;
      }
   }
}
