/*
 * Runnable that, for one message key, posts a MessageEvent for the key's chat JID on the default
 * EventBus, then adds the normalized JID to the owning controller's chatStore, in that order.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.events.MessageEvent;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;

final class EventPostTask implements Runnable
{
  private final MediaControllerHelper owner;
  private final Message2.MessageKey key;
  
  EventPostTask(MediaControllerHelper controllerhelper, Message2.MessageKey messagekey)
  {
    this.owner = controllerhelper;
    this.key = messagekey;
  }
  
  public final void run()
  {
    MediaControllerHelper controllerhelper = this.owner;
    Message2.MessageKey messagekey = this.key;
    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(messagekey.jid));
    controllerhelper.outer.chatStore.add(JidUtils.normalize(messagekey.jid));
  }
}
