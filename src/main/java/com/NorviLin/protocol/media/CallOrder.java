/*
 * Orders CallEntry objects by ascending call timestamp through subtraction; CallMessage.setCalls
 * sorts with its single shared instance.
 */
package com.NorviLin.protocol.media;

import com.lanvedor.voipcalling.CallEntry;

import java.util.Comparator;

final class CallOrder implements Comparator
{
  static final Comparator INSTANCE = new CallOrder();

  private CallOrder() {}

  public final int compare(Object lhs, Object rhs)
  {
    CallEntry callentry1 = (CallEntry)lhs;
    CallEntry callentry2 = (CallEntry)rhs;
    return callentry1.call.timestamp - callentry2.call.timestamp;
  }
}
