/*
 * Runnable that loads media messages from before 24 hours ago, 86,400,000 ms, and posts a
 * FilterTask for them to the controller's worker.
 */
package com.NorviLin.protocol.media;

import java.util.ArrayList;

final class LoadRecentTask implements Runnable
{
  private final MediaController owner;
  
  LoadRecentTask(MediaController controller)
  {
    this.owner = controller;
  }
  
  public final void run()
  {
    MediaController controller = this.owner;
    ArrayList<MediaMessage> list = controller.dao.findBefore(System.currentTimeMillis() - 86400000L);
    controller.worker.post(new FilterTask(controller, list));
  }
}
