/*
 * Shows the GIF of a chat message in a list cell: a static preview image is set first, and a
 * looping MediaPlayer renders the file into a TextureView. bind sets the click handler and size,
 * then calls prepareGif. prepareGif readies the player and posts a GifPrepareTask, which after 500
 * ms calls prepareAsync if the prepare is still pending and not paused. When preparation ends,
 * playback starts unless paused is set. The surface callbacks attach the TextureView's surface to
 * the player and recompute the crop transform. The flags prepared, paused, started and
 * pendingPrepare are shared with GifPrepareTask and the player's prepared callback.
 */
package com.NorviLin.gif_search;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.MediaData;
import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.ViewClickListener;

import java.io.IOException;

public final class GifMessagePreviewHolder extends RecyclerView.ViewHolder implements TextureView.SurfaceTextureListener {
  private MediaMessage currentMessage;
  private final ImageView staticPreview;
  final TextureView videoView;
  private final View loadingView;
  MediaPlayer player;
  private Surface surface;
  public MediaData media;
  public boolean prepared;
  public boolean paused;
  boolean started;
  private final ThreadUtils imageLoader = ThreadUtils.getInstance();
  private final boolean keepSquare;
  public final GifSelectionListener listener;
  boolean pendingPrepare;

  public GifMessagePreviewHolder(ViewGroup container, LayoutInflater inflater, StringResources mediaContext,
      GifSelectionListener listener, int maxHeight, boolean keepSquare) {
    super(ViewInflater.inflate(mediaContext, inflater, R.layout.gif_search_preview, container, false));
    this.listener = listener;
    ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
    lp.height = maxHeight;
    this.itemView.setLayoutParams(lp);
    staticPreview = (ImageView) this.itemView.findViewById(R.id.static_preview);
    videoView = (TextureView) this.itemView.findViewById(R.id.gif_surface_view);
    loadingView = this.itemView.findViewById(R.id.loading_progress);
    this.keepSquare = keepSquare;
    videoView.setSurfaceTextureListener(this);
    videoView.setVisibility(View.VISIBLE);
  }

  public final void bind(final MediaMessage message) {
    // Rebinding the same message while a player exists returns early, so a playing GIF is not
    // reset.
    if (currentMessage == message && this.player != null) {
      return;
    }
    currentMessage = message;
    staticPreview.setVisibility(View.VISIBLE);
    staticPreview.setOnClickListener(new ViewClickListener() {
      @Override
      public final void onClicked(View v) {
        // Reads this.media when clicked, not at bind time. Each of the three Rendition objects
        // gets the same file path, width and height.
        listener.onGifSelected(new GifItem(message.mediaId, new GifItem.Rendition(GifMessagePreviewHolder.this.media.file.getAbsolutePath(),
            GifMessagePreviewHolder.this.media.width, GifMessagePreviewHolder.this.media.height),
            new GifItem.Rendition(GifMessagePreviewHolder.this.media.file.getAbsolutePath(), GifMessagePreviewHolder.this.media.width,
                GifMessagePreviewHolder.this.media.height),
            new GifItem.Rendition(GifMessagePreviewHolder.this.media.file.getAbsolutePath(), GifMessagePreviewHolder.this.media.width,
                GifMessagePreviewHolder.this.media.height),
            GifMessagePreviewHolder.this.media.gifAttribution, true));
      }
    });
    // The size comes from the media of the message being bound. Example: a height of 200 and a
    // 300x150 GIF give ratio 2.0 and a width of 400.
    if (keepSquare && message != null && message.mediaData != null && message.mediaData.width > 0
        && message.mediaData.height > 0) {
      double ratio = (double) message.mediaData.width / (double) message.mediaData.height;
      if (ratio <= 1.0) {
        ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
        lp.width = lp.height;
        this.itemView.setLayoutParams(lp);
      } else {
        ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
        lp.width = (int) (((float) lp.height) * ratio);
        this.itemView.setLayoutParams(lp);
      }
    }
    loadingView.setVisibility(View.GONE);
    // A null message still gets a click listener, but sizing and playback are skipped.
    if (message == null) {
      return;
    }
    media = message.mediaData;
    if (media == null) {
      // Without media there is nothing to select or play, so the click handler is removed and the
      // cell falls back to a square.
      staticPreview.setOnClickListener(null);
      if (keepSquare) {
        ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
        lp.width = lp.height;
        this.itemView.setLayoutParams(lp);
      }
      return;
    }
    // prepare this gif image
    prepareGif();

    imageLoader.display(message, staticPreview, null);
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
    // If a player already exists, it starts drawing into the new surface right away.
    surface = new Surface(st);
    updateTransform();
    if (player != null) {
      player.setSurface(surface);
    }
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
    // The player is detached before the surface is released so it does not render into a released
    // surface. Returning true lets the TextureView release the SurfaceTexture itself.
    if (player != null) {
      player.setSurface(null);
    }
    surface.release();
    surface = null;
    return true;
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture st) {
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    updateTransform();
  }

  // Prepares the player after a short delay
  final void scheduleAutoPlay() {
    staticPreview.postDelayed(new GifPrepareTask(this), 500);
  }

  public final void startPlayback() {
    videoView.setVisibility(View.VISIBLE);
    // In this file it is called from onPrepared, after preparation has finished.
    player.start();
    started = true;
  }

  /**
   * Scales the TextureView's content around the view center so the GIF keeps its aspect ratio and
   * is cropped instead of stretched. Example: a 400x200 GIF in a 200x200 view takes the first
   * branch with gifAspect 2 above viewAspect 1, giving sx = (400/200)/(200/200) = 2 and sy = 1.
   * That widens the stretched picture back to 2:1 and cuts off its sides.
   */
  private void updateTransform() {
    if (media == null) {
      return;
    }
    // Skipped when the GIF has no known size, in which case the earlier transform stays.
    if (media.width > 0 && media.height > 0) {
      float textureWidth = (float) media.width;
      float textureHeight = (float) media.height;
      float viewWidth = (float) videoView.getWidth();
      float viewHeight = (float) videoView.getHeight();
      float sx = 1.0f, sy = 1.0f;
      final float gifAspect = textureWidth / textureHeight;
      final float viewAspect = viewWidth / viewHeight;
      // Image is larger than the view in both dimensions
      if (textureWidth > viewWidth && textureHeight > viewHeight)
      {
        if (gifAspect < viewAspect) { // constrain width (height == viewHeight)
          float viewScale = textureHeight / viewHeight;
          float firstScale = textureWidth / viewWidth;
          sx = 1.0f;
          sy = viewScale / firstScale;
        } else { // constrain height (width == viewWidth)
          float viewScale = textureWidth / viewWidth;
          float firstScale = textureHeight / viewHeight;
          sx = viewScale / firstScale;
          sy = 1.0f;
        }
      } else if (textureWidth < viewWidth && textureHeight < viewHeight) // texture is smaller in two dimensions
      { // We have to enlarge the texture in order to get proper cropping
        // Example: a 100x50 GIF in a 200x200 view gives sx = (200/50)/(200/100) = 2 and sy = 1,
        // the same result as a larger GIF of that shape.
        if (gifAspect < viewAspect) { // scale height
          float viewScale = viewWidth / textureWidth;
          float firstScale = viewHeight / textureHeight;
          sx = 1.0f;
          sy = viewScale / firstScale;
        } else { // scale width
          float viewScale = viewHeight / textureHeight;
          float firstScale = viewWidth / textureWidth;
          sx = viewScale / firstScale;
          sy = 1.0f;
        }
      } else { // One dimension of the texture is larger
        // Example: a 300x100 GIF in a 200x200 view fails this test and passes the next, giving sx
        // = (200/100)/(200/300) = 3 and sy = 1. If the sizes match exactly, neither test holds and
        // the scale stays 1.
        if (viewWidth > textureWidth) { // drawable texture height fixed first
          float viewScale = viewWidth / textureWidth;
          float firstScale = viewHeight / textureHeight;
          sx = 1.0f;
          sy = viewScale / firstScale;
        } else if (viewHeight > textureHeight) {
          float viewScale = viewHeight / textureHeight;
          float firstScale = viewWidth / textureWidth;
          sx = viewScale / firstScale;
          sy = 1.0f;
        }
      }
      int pivotPointX = videoView.getWidth() / 2;
      int pivotPointY = videoView.getHeight() / 2;
      Matrix matrix = new Matrix();
      matrix.setScale(sx, sy, pivotPointX, pivotPointY);
      videoView.setTransform(matrix);
    }
  }

  /**
   * Reuses the existing player through reset, so one player serves every bind of this holder.
   * pendingPrepare turns true only after the data source and listener are set. If setDataSource
   * throws, the error is logged, no prepare is scheduled and the player stays unprepared.
   */
  private synchronized void prepareGif() {
    if (media == null || media.file == null) {
      return;
    }
    if (player == null) {
      player = new MediaPlayer();
    } else {
      player.reset();
    }
    // setup looping immediately
    player.setLooping(true);
    // reset state
    prepared = false;
    pendingPrepare = false;
    Uri uri = Uri.parse(media.file.toURI().toString());
    try {
      player.setDataSource(videoView.getContext(), uri);
      // setup prepared listener
      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          // When paused, the player stays prepared but is not started.
          prepared = true;
          if (!paused) {
            GifMessagePreviewHolder.this.startPlayback();
          }
        }
      });
      pendingPrepare = true;
      scheduleAutoPlay();
    } catch (IOException e) {
      Log.e("GifMessagePreviewHolder/prepareGif failed to prepare mediaplayer", e);
    }
  }

}
