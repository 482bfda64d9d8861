/*
 * Base class for message store observers in which every callback is an empty default, so a
 * subclass overrides only the events it needs. MessageStoreObservers calls these methods.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;

import java.util.Collection;
import java.util.Map;

public abstract class MessageStoreListener {

   public void onMessageAdded(Message2 message) {}

   public void onMessageUpdated(Message2 message, int value) {}

   public void onJidCleared(Jid jid) {}

   public void onMessagesLoaded(Collection<Message2> messages, Jid jid, Map<Jid, Integer> counts, boolean flag) {}

   public void onMessagesUpdated(Collection<Message2> messages, Map<Jid, Integer> counts) {}

   public void onCleared() {}

   public void onMessageRemoved(Message2 message) {}

   public void onMessageStatusChanged(Message2 message, int value) {}

   /**
    * Unlike most callbacks here, this one may arrive off the main thread, because
    * notifyChatRemoved does not check the thread.
    */
   public void onChatRemoved(Jid jid) {}

   public void onMessageChanged(Message2 message) {}

   public void onReceiptsChanged(Message2 message) {}

   public void onMessageStatusSet(Message2 message, int value) {}

   public void onMessageDeleted(Message2 message) {}
}
