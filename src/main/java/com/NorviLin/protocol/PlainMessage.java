/*
 * Concrete Message2 that only forwards key, timestamp and type to its parent.
 */
package com.NorviLin.protocol;

public final class PlainMessage extends Message2 {
  public PlainMessage(Message2.MessageKey messagekey, long timestamp, byte type) {
    super(messagekey, timestamp, type);
  }
}
