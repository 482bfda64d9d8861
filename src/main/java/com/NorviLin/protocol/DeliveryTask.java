/*
 * Runnable that captures a Jid, a timestamp, a message id and a status at construction and, when
 * run, hands them to the owning handler's key store, property observer and config.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.Jid;

final class DeliveryTask implements Runnable {
   
   private final AppMessagingXmppHandler owner;
   private final Jid message;
   private final long timestamp;
   private final String messageId;
   private final String status;
   
   DeliveryTask(AppMessagingXmppHandler owner, Jid message, long timestamp, String messageId, String status) {
      this.owner = owner;
      this.message = message;
      this.timestamp = timestamp;
      this.messageId = messageId;
      this.status = status;
   }
   
    @Override
    public final void run() {
        AppMessagingXmppHandler handler = this.owner;
        Jid message = this.message;
        long timestamp = this.timestamp;
        String messageId = this.messageId;
        String status = this.status;

        // The DeliveryCallback is posted only after the key store update and the observer
        // notification have returned.
        handler.keyStore.update(message, timestamp, messageId);
        handler.propsObserver.onChanged(status, message.rawString, "status");
        handler.xmppConfig.post(new DeliveryCallback(handler, message));
    }
}
