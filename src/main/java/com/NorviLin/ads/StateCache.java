/*
 * Holds a clock, ad preferences and a replaceable Snapshot of two sets, string ids and message
 * keys, with size accessors for each set.
 */
package com.NorviLin.ads;

import com.NorviLin.core.Clock;
import com.NorviLin.protocol.Message2;

import java.util.HashSet;
import java.util.Set;

public class StateCache {
   public static volatile StateCache instance;
   /**
    * The constructor does not set this, so it stays null until assigned. Snapshot is an inner
    * class and is created through a StateCache instance.
    */
   public Snapshot snapshot;
   public final Clock clock;
   public final AdPreferences preferences;

   public StateCache(Clock clock, AdPreferences preferences) {
      this.clock = clock;
      this.preferences = preferences;
   }

   public final class Snapshot {
      public final Set<String> ids = new HashSet<>();
      public final Set<Message2.MessageKey> messageKeys = new HashSet<>();

      public final int messageKeyCount() {
         return this.messageKeys.size();
      }

      public final int idCount() {
         return this.ids.size();
      }
   }
}
