/*
 * Handler callback that applies the pending chat preference update whenever any message arrives,
 * ignoring the message's contents. Returning true marks the message as handled.
 */
package com.NorviLin;

import android.os.Handler;
import android.os.Message;

final class ChatUpdateHandlerCallback
implements Handler.Callback
{
  private final ChatPreferenceStore.PendingUpdate pendingUpdate;

  ChatUpdateHandlerCallback (final ChatPreferenceStore.PendingUpdate pendingUpdate)
  {
    super();
    this.pendingUpdate = pendingUpdate;
  }

  @Override
  public final boolean handleMessage (final Message message)
  {
    pendingUpdate.apply();
    return true;
  }
}
