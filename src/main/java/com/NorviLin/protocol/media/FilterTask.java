/*
 * Runnable that removes, through the controller's cleaner, each media message in the list that
 * passes both filter checks, the second using the limit from limits.getLimit(true). LoadRecentTask
 * posts it with messages older than one day.
 */
package com.NorviLin.protocol.media;

import java.util.Iterator;
import java.util.List;

final class FilterTask implements Runnable
{
  private final MediaController owner;
  private final List messages;
  
  FilterTask(MediaController controller, List msgs)
  {
    this.owner = controller;
    this.messages = msgs;
  }
  
  public final void run()
  {
    MediaController controller = this.owner;
    List list = this.messages;
    long i = controller.limits.getLimit(true);
    Iterator iterator = list.iterator();
    while (iterator.hasNext())
    {
      MediaMessage message = (MediaMessage)iterator.next();
      if ((controller.filter.accept(message)) && (controller.filter.accept(i, message)))
        controller.cleaner.remove(message);
    }
  }
}
