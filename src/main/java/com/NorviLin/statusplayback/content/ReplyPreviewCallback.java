/*
 * Callback that connects a finished AvatarLoadTask back to the reply view. If the loaded avatar
 * exists, has a jid, and that jid equals the message's jid, it clicks the reply button in code,
 * which runs the same path as a user tap; it ignores any other result.
 */
package com.NorviLin.statusplayback.content;

import com.NorviLin.AvatarLoadTask;
import com.NorviLin.protocol.Message2;

final class ReplyPreviewCallback implements AvatarLoadTask.AvatarLoadCallback {

  private final StatusReplyContent instance;
  private final Message2 message;

  ReplyPreviewCallback(StatusReplyContent instance, Message2 message) {
    this.instance = instance;
    this.message = message;
  }

  @Override
  public void onAvatarLoaded(AvatarLoadTask.AvatarResult result) {
    StatusReplyContent view = instance;
    Message2 message = this.message;
    if (result.avatar == null) {
      return;
    }
    if (result.avatar.jid == null) {
      return;
    }
    if (result.avatar.jid.equals(message.jid)) {
      view.replyButton.callOnClick();
    }
  }
}
