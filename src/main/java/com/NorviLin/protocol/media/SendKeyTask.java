/*
 * Runnable that calls the controller's resend for one message key, so the resend runs wherever the
 * task is posted.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

final class SendKeyTask implements Runnable
{
  private final MediaController owner;
  private final Message2.MessageKey key;
  
  SendKeyTask(MediaController controller, Message2.MessageKey messagekey)
  {
    this.owner = controller;
    this.key = messagekey;
  }
  
  public final void run()
  {
    MediaController controller = this.owner;
    Message2.MessageKey messagekey = this.key;
    controller.resend(messagekey);
  }
}
