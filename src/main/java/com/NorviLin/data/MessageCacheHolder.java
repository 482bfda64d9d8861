/*
 * Gathers the in-memory places where message objects live and lets callers visit or drop them
 * together. It owns one MessageCache and one ConcurrentHashMap, each exposed under two field
 * names. The visitor walk also reads each chat's last message from ChatRepository and the messages
 * held by MediaQueue. Removal clears a key or a whole chat from the cache and the map, but not
 * from those other sources.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.lanvedor.media.queue.MediaQueue;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageCacheHolder {

   private static volatile MessageCacheHolder instance;

   public final MessageCache messageCache;

   final MessageCache keyedCache;

   final Map<MessageKey, Message2> messages;

   final Map<MessageKey, Message2> pendingMessages;

   final AtomicBoolean loaded;

   private final ChatRepository repository;


   private MessageCacheHolder(ChatRepository repository) {
      this.repository = repository;
      this.messageCache = new MessageCache();
      this.keyedCache = this.messageCache;
      // Both fields refer to the same map, so a write through either name is seen through the
      // other.
      this.messages = this.pendingMessages = new ConcurrentHashMap<>();
      this.loaded = new AtomicBoolean();
   }

   /**
    * Orders by ascending timestamp using comparisons rather than subtraction; for example,
    * timestamps 100 and 200 give -1, and equal ones give 0.
    */
   static final int compareByTimestamp(Message2 first, Message2 second) {
      int result;
      if(first.timestamp < second.timestamp) {
         result = -1;
      } else if(first.timestamp == second.timestamp) {
         result = 0;
      } else {
         result = 1;
      }

      return result;
   }

   public static MessageCacheHolder getInstance() {
      if(instance == null) {
         synchronized(MessageCacheHolder.class) {
            if(instance == null) {
               instance = new MessageCacheHolder(ChatRepository.getInstance());
            }
         }
      }

      return instance;
   }

   /**
    * Sources are visited in turn without merging, so a message held in several of them can reach
    * the visitor more than once.
    */
   final void forEachCachedMessage(MessageCache.MessageVisitor visitor) {
      this.messageCache.forEachMessage(visitor);

      for(Message2 message : this.messages.values()) {
         visitor.visit(message);
      }

      for(ChatEntry2 chat : this.repository.getChats()) {
         if(chat.lastMessage != null) {
            visitor.visit(chat.lastMessage);
         }
      }

      for(Message2 message : MediaQueue.getMessages()) {
         visitor.visit(message);
      }

   }

   final void forEachCached(MessageCache.MessageVisitor visitor) {
      forEachCachedMessage(visitor);
   }

   final void evict(MessageKey key) {
      removeMessage(key);
   }

   final void evictChat(Jid jid) {
      removeForJid(jid);
   }

   final void removeMessage(MessageKey key) {
      this.messageCache.remove(key);
      this.messages.remove(key);
   }

   final void removeForJid(Jid jid) {
      this.messageCache.removeForJid(jid);

      for(MessageKey key : new HashSet<>(this.messages.keySet())) {
         if(jid.equals(key.remoteJid)) {
            this.messages.remove(key);
         }
      }

   }
}
