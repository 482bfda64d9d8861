/*
 * Runnable that opens a URI made of AppConstants.baseUri and a fixed numeric suffix, but only when
 * the navigation state reports not navigating for the key's chat, the controller is not paused and
 * its preferences are enabled.
 */
package com.NorviLin.protocol.media;

import android.net.Uri;

import com.NorviLin.Conversation;
import com.NorviLin.constants.AppConstants;
import com.NorviLin.protocol.Message2;

final class OpenUriTask implements Runnable
{
  private final MediaController owner;
  private final Message2.MessageKey key;
  
  OpenUriTask(MediaController controller, Message2.MessageKey key)
  {
    this.owner = controller;
    this.key = key;
  }
  
  public final void run()
  {
	    MediaController controller = this.owner;
	    Message2.MessageKey messagekey = this.key;
	    if ((Conversation.getNavigationState().notNavigating(messagekey.jid)) && (!controller.state.paused) && (controller.preferences.isEnabled()))
	      controller.navigator.open(Uri.parse(AppConstants.baseUri + "2131689481"));
  }
}
