/*
 * Makes a message for a given key and timestamp from the implementer.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

public abstract interface TimedMessageCreator
{
  public abstract Message2 createWithTimestamp(Message2.MessageKey key, long timestamp);
}
