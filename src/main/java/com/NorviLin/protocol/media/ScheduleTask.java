/*
 * Runnable that hands a new SendBatchTask for the same controller to the controller's main
 * handler.
 */
package com.NorviLin.protocol.media;

final class ScheduleTask implements Runnable
{
  private final MediaController owner;
  
  ScheduleTask(MediaController controller)
  {
    this.owner = controller;
  }
  
  public final void run()
  {
    MediaController controller = this.owner;
    controller.mainHandler.post(new SendBatchTask(controller));
  }
}
