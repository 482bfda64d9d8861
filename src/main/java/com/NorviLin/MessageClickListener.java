/*
 * Click handler that opens its bound media message in the host factory's media view, passing 0 and
 * false as the remaining arguments.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.protocol.media.MediaMessage;

final class MessageClickListener implements View.OnClickListener {
   private final MediaPageFactory host;
   private final MediaMessage message;

   @Override
   public final void onClick(View view) {
      MediaPageFactory host = this.host;
      MediaMessage message = this.message;
      MediaView.openMessage(host.mediaView, message, 0, false);
   }

   MessageClickListener(MediaPageFactory host, MediaMessage message) {
      this.host = host;
      this.message = message;
   }
}
