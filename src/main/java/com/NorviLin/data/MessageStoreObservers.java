/*
 * Application-wide list of MessageStoreListener observers, with methods that fan each store event
 * out to them. The notify methods walk the observers list inherited from ObserverList and call the
 * matching callback. All but notifyChatRemoved first check that they run on the main thread, so
 * callers must post there before notifying. Two shorthand methods forward to others with a fixed
 * value or a renamed event.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.ObserverList;
import com.lanvedor.util.Preconditions;

import java.util.Collection;
import java.util.Map;

public final class MessageStoreObservers extends ObserverList<MessageStoreListener> {

   /**
    * Single shared instance that listeners register on.
    */
   public static final MessageStoreObservers INSTANCE = new MessageStoreObservers();


   final void notifyMessageAdded(Message2 message) {
      // The main-thread check comes before the loop, so a failing check reaches no listener.
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageAdded(message);
      }

   }

   final void notifyMessageStatusChanged(Message2 message, int value) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageStatusChanged(message, value);
      }

   }

   /**
    * There is no main-thread check here, so listeners must accept this callback on whichever
    * thread removes the chat.
    */
   final void notifyChatRemoved(Jid jid) {
      for(MessageStoreListener listener : this.observers) {
         listener.onChatRemoved(jid);
      }

   }

   final void notifyMessagesLoaded(Collection<Message2> messages, Jid jid, Map<Jid, Integer> counts, boolean flag) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessagesLoaded(messages, jid, counts, flag);
      }

   }

   final void notifyMessagesUpdated(Collection<Message2> messages, Map<Jid, Integer> counts) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessagesUpdated(messages, counts);
      }

   }

   final void notifyCleared() {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onCleared();
      }

   }

   final void notifyMessageChanged(Message2 message) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageChanged(message);
      }

   }

   final void notifyMessageStatusSet(Message2 message, int value) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageStatusSet(message, value);
      }

   }

   final void notifyJidCleared(Jid jid) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onJidCleared(jid);
      }

   }

   final void notifyMessageDeleted(Message2 message) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageDeleted(message);
      }

   }

   /**
    * Reported to listeners as a status change, exactly as notifyMessageStatusChanged does.
    */
   final void notifyMessageProcessed(Message2 message, int value) {
      notifyMessageStatusChanged(message, value);
   }

   /**
    * Passes -1 as the value, so listeners receive the same event as from the two-argument form.
    */
   final void notifyMessageUpdated(Message2 message) {
      notifyMessageUpdated(message, -1);
   }

   public final void notifyMessageUpdated(Message2 message, int value) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageUpdated(message, value);
      }

   }

   public final void notifyMessageRemoved(Message2 message) {
      Preconditions.checkMainThread();
      for(MessageStoreListener listener : this.observers) {
         listener.onMessageRemoved(message);
      }

   }
}
