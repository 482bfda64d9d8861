/*
 * Callback that receives a MessageStore3.StatusEvent and, only when the message's chat JID is a
 * group or broadcast, passes its key and new status to the controller's statusTracker. Events for
 * other chats are ignored.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.data.MessageStore3;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Preconditions;

final class MediaEventListener implements Callback
{
  private final MediaController owner;
  
  MediaEventListener(MediaController controller)
  {
    this.owner = controller;
  }
  
  public final void onResult(Object param)
  {
	  MediaController controller = this.owner;
	    MessageStore3.StatusEvent localz = (MessageStore3.StatusEvent) param;
	    Preconditions.checkNotNull(localz);
	    if ((JidUtils.isGroup(localz.message.key.jid)) || (JidUtils.isBroadcast(localz.message.key.jid)))
	      controller.statusTracker.update(localz.message.key, localz.status);
  }
}
