package com.NorviLin;

import android.view.View;

import com.NorviLin.protocol.media.MediaMessage;

final class MessageClickListener implements View.OnClickListener {
   private final MediaView$4 host;
   private final MediaMessage message;

   @Override
   public final void onClick(View view) {
      MediaView$4 host = this.host;
      MediaMessage message = this.message;
      // Opens the message with an index of zero and the flag set to false.
      MediaView.openMessage(host.this$0, message, 0, false);
   }

   MessageClickListener(MediaView$4 host, MediaMessage message) {
      this.host = host;
      this.message = message;
   }
}
