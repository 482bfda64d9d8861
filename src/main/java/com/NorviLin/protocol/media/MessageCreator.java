/*
 * Makes a message for a given key from the implementer; attachQuoted uses it.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

public abstract interface MessageCreator {
  public abstract Message2 create(Message2.MessageKey key);
}
