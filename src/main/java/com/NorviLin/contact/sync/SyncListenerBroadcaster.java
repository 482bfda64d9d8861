/*
 * Process-wide observer list that sends sync start and stop events to registered listeners. Both
 * notify methods must be called on the main thread.
 */
package com.NorviLin.contact.sync;

import com.lanvedor.util.ObserverList;
import com.lanvedor.util.Preconditions;

import java.util.Iterator;

public final class SyncListenerBroadcaster
  extends ObserverList<SyncListenerBroadcaster.SyncListener>
{
  public static final SyncListenerBroadcaster instance = new SyncListenerBroadcaster();
  
  public final void notifyOpen()
  {
    Preconditions.checkMainThread();
    Iterator<SyncListenerBroadcaster.SyncListener> iterator = this.observers.iterator();
    while (iterator.hasNext()) {
      iterator.next().onStart();
    }
  }
  
  public final void notifyClose()
  {
    Preconditions.checkMainThread();
    Iterator<SyncListenerBroadcaster.SyncListener> iterator = this.observers.iterator();
    while (iterator.hasNext()) {
      iterator.next().onStop();
    }
  }
  
  /**
   * Base listener with empty callbacks, so subclasses override only the events they need.
   */
  public static class SyncListener
  {
    public void onStart() {}
    
    public void onStop() {}
  }
}
