/*
 * Forwards every video player error, fatal or not, to the media view with the failing player; the
 * message text is ignored.
 */
package com.NorviLin;

import com.NorviLin.videoplayback.VideoPlayer;

final class VideoPlaybackListener implements VideoPlayer.Listener {
   private final MediaView mediaView;
   private final VideoPlayer player;

   VideoPlaybackListener(MediaView mediaView, VideoPlayer player) {
      this.mediaView = mediaView;
      this.player = player;
   }

   @Override
   public final void onError(String message, boolean fatal) {
      this.mediaView.onVideoError(this.player);
   }
}
