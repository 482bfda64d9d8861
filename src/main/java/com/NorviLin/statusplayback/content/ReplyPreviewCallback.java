package com.NorviLin.statusplayback.content;

import com.NorviLin.AvatarLoadTask;
import com.NorviLin.protocol.Message2;

/**
 * Delivers avatar results back to the reply view, checked against the message it was started for.
 */
final class ReplyPreviewCallback implements AvatarLoadTask.Callback {

  private final StatusReplyContent instance;
  private final Message2 message;

  ReplyPreviewCallback(StatusReplyContent instance, Message2 message) {
    this.instance = instance;
    this.message = message;
  }

  @Override
  public void onLoaded(AvatarLoadTask.Result result) {
    StatusReplyContent view = instance;
    Message2 message = this.message;
    if (result.file == null) {
      return;
    }
    if (result.file.jid == null) {
      return;
    }
    // Acts only when the loaded file belongs to the same message; a null file or jid is ignored.
    if (result.file.jid.equals(message.jid)) {
      view.replyButton.callOnClick();
    }
  }
}
