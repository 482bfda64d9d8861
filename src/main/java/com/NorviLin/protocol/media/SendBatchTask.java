/*
 * Runnable that first sends message code 7 to the store holder's handler, then posts to the worker
 * a SendTask for each message the store returns. Every task shares the controller's account,
 * database, index, receipt store, handler, key sender and config, with three null arguments and
 * true.
 */
package com.NorviLin.protocol.media;

import android.os.Message;

import com.NorviLin.data.MessageStore2;
import com.NorviLin.messaging.SendTask;
import com.NorviLin.protocol.Message2;

import java.util.Iterator;

final class SendBatchTask implements Runnable
{
  private final MediaController owner;
  
  SendBatchTask(MediaController controller)
  {
    this.owner = controller;
  }
  
  public final void run()
  {
    MediaController controller = this.owner;
    MessageStore2 messagestore = controller.store;
    Message.obtain(messagestore.holder.handler, 7).sendToTarget();
    Iterator iterator = messagestore.getMessages().iterator();
    while (iterator.hasNext())
    {
      Message2 message = (Message2)iterator.next();
      controller.worker.post(new SendTask(controller.account, controller.database, controller.messageIndex, controller.receiptStore, controller.handler, controller.keySender, controller.config, message, null, null, null, true));
    }
  }
}
