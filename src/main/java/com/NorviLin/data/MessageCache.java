/*
 * Two-level in-memory cache of messages keyed by MessageKey. Up to 250 messages are held strongly
 * in an LruCache. An evicted message moves into a map of weak references, where it survives only
 * while something else still refers to it. A lookup that finds a live weak entry promotes it back
 * to the strong cache, and puts and removals clear the weak entry, so a key sits in at most one of
 * the two maps. All access goes through synchronized methods.
 */
package com.NorviLin.data;

import android.support.v4.util.LruCache;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.b.FutureProofMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class MessageCache {

   // Messages evicted from the strong cache, kept until they are garbage collected.
   final Map<MessageKey, WeakReference<Message2>> weakRefs = new HashMap<>();

   private final LruCache<MessageKey, Message2> strongCache;

   /**
    * Counts evictions since construction; every 200th one triggers a sweep of cleared weak
    * entries.
    */
   int evictCounter;


   MessageCache() {
      this.evictCounter = 0;
      // LruCache's default size of 1 per entry makes 250 a count of messages. The strong cache is
      // touched only inside this class's synchronized methods, so entryRemoved updates the weak
      // map under the same monitor.
      this.strongCache = new LruCache<MessageKey, Message2>(250) {
         @Override
         protected final void entryRemoved(boolean evicted, MessageKey key, Message2 oldValue, Message2 newValue) {
            // Only true evictions are kept weakly; explicit remove() calls and replaced values
            // report evicted as false and are dropped.
            if(evicted) {
               MessageCache.this.weakRefs.put(key, new WeakReference<>(oldValue));
               MessageCache.this.evictCounter++;
               // Periodically drop weak entries whose messages were collected.
               if(MessageCache.this.evictCounter % 200 == 0) {
                  removeClearedReferences(MessageCache.this);
               }
            }
         }
      };
   }

   public final synchronized Message2 remove(MessageKey key) {
      this.weakRefs.remove(key);
      return this.strongCache.remove(key);
   }

   public final synchronized void removeEntriesOfType() {
      // Iterates over a copied snapshot so entries can be removed from the cache during the loop;
      // FutureProofMessage instances are dropped from both levels.
      for(Message2 message : new HashSet<>(this.strongCache.snapshot().values())) {
         if(message instanceof FutureProofMessage) {
            LruCache<MessageKey, Message2> cache = this.strongCache;
            MessageKey key = message.key;
            cache.remove(key);
         }
      }

      List<MessageKey> keys = new ArrayList<>();

      // Matching keys are collected first because removing from a HashMap while iterating its
      // values would throw ConcurrentModificationException.
      for(WeakReference<Message2> reference : this.weakRefs.values()) {
         Message2 message = reference.get();
         if(message instanceof FutureProofMessage) {
            MessageKey key = message.key;
            keys.add(key);
         }
      }

      for(MessageKey key : keys) {
         this.weakRefs.remove(key);
      }

   }

   public final synchronized void forEachMessage(MessageCache.MessageVisitor visitor) {
      for(Message2 message : this.strongCache.snapshot().values()) {
         visitor.visit(message);
      }

      for(Map.Entry<MessageKey, WeakReference<Message2>> entry : this.weakRefs.entrySet()) {
         Message2 message = entry.getValue().get();
         if(message != null) {
            visitor.visit(message);
         }
      }

   }

   /**
    * Removes weak entries whose messages were garbage collected, collecting the keys first for the
    * same iteration reason.
    */
   static void removeClearedReferences(MessageCache cache) {
      List<MessageKey> keys = new ArrayList<>();

      for(Map.Entry<MessageKey, WeakReference<Message2>> entry : cache.weakRefs.entrySet()) {
         if(entry.getValue().get() == null) {
            keys.add(entry.getKey());
         }
      }

      for(MessageKey key : keys) {
         cache.weakRefs.remove(key);
      }
   }

   public final void put(MessageKey key, Message2 message) {
      putMessage(key, message);
   }

   public final synchronized void putMessage(MessageKey key, Message2 message) {
      this.weakRefs.remove(key);
      this.strongCache.put(key, message);
   }

   final synchronized void removeForJid(Jid jid) {
      for(MessageKey key : new HashSet<>(this.strongCache.snapshot().keySet())) {
         if(jid.equals(key.remoteJid)) {
            this.strongCache.remove(key);
         }
      }

      List<MessageKey> keys = new ArrayList<>();

      for(MessageKey key : this.weakRefs.keySet()) {
         if(jid.equals(key.remoteJid)) {
            keys.add(key);
         }
      }

      for(MessageKey key : keys) {
         this.weakRefs.remove(key);
      }

   }

   /**
    * A strong hit is returned as is. A weak hit is removed from the weak map. If that message is
    * still alive, it goes back into the strong cache, which may evict another entry into the weak
    * map. If it was collected, null is returned.
    */
   public final synchronized Message2 findMessage(MessageKey key) {
      Message2 cached = this.strongCache.get(key);
      Message2 message = cached;
      if(cached == null) {
         WeakReference<Message2> reference = this.weakRefs.get(key);
         if(reference != null) {
            message = reference.get();
            this.weakRefs.remove(key);
            if(message != null) {
               this.strongCache.put(key, message);
            }
         }
      }

      return message;
   }


   interface MessageVisitor {

      void visit(Message2 message);
   }
}
