/*
 * The task handed to ThumbnailLoader that builds one square strip thumbnail. load first checks
 * that the view still belongs to this task, then picks a decode path by the original uri's file
 * type. A still image is decoded from the edited or original uri, and a video gets a frame from
 * the host's file, whose centre square is drawn at size pixels. Every failure ends in the shared
 * MISSING_THUMBNAIL, which PreviewThumbnailCallback recognises by identity.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.lanvedor.util.MediaFileUtils;

import java.io.IOException;

final class PreviewThumbnailTask implements ThumbnailLoader.Task {
    final MediaPreviewActivity.ThumbnailsAdapter parent;
    final /* synthetic */ MediaPreviewActivity.ThumbnailView view;
    final /* synthetic */ Uri uri;
    final /* synthetic */ Uri sourceUri;
    final /* synthetic */ int size;
    
    PreviewThumbnailTask(MediaPreviewActivity.ThumbnailsAdapter parent, MediaPreviewActivity.ThumbnailView view, Uri uri, Uri sourceUri, int size)
  {
    this.parent = parent;
    this.view = view;
    this.uri = uri;
    this.sourceUri = sourceUri;
    this.size = size;
  }
    
    @Override
    public final Bitmap load()
  {
      Object tag = view.getTag();
      // The view's tag holds the task it currently shows; if the view was recycled to another
      // item, skip the decode and return null.
      if (tag != this) {
          return null;
      }
      Bitmap thumbnail = null;
      // The type comes from the original uri, so an edited picture is still classified by its
      // source.
      byte type = MediaFileUtils.getFileType(parent.activity.context, uri);
      // Type 1 is decoded as a still image from sourceUri, while types 3 and 13 go through the
      // video frame path using uri's file.
      if (type == 1)
      {
              try
              {
                  // The decode is bounded by size x size and reads the edited uri when one exists;
                  // either failure gives the placeholder.
                  thumbnail = MediaFileUtils.decodeScaledBitmap(parent.activity.context, sourceUri, size, size);
              }
              catch (IOException e)
	    {
                  thumbnail = MediaGalleryFragmentBase.MISSING_THUMBNAIL;
              }
              catch (MediaFileUtils.DecodeException e)
	    {
                  thumbnail = MediaGalleryFragmentBase.MISSING_THUMBNAIL;
              }
      }
      else if (type == 3 || type == 13)
      {
              // When the host has no file for this uri, no frame is taken and the placeholder is
              // shown, so no thumbnail is attempted from a null path.
              Bitmap frame = this.parent.activity.getFileForUri(uri) == null ? null : MediaFileUtils.createVideoThumbnail(this.parent.activity.getFileForUri(uri).getAbsolutePath());
              if (frame != null)
      {
                  Bitmap.Config config = frame.getConfig();
                  // Some bitmaps report a null config; ARGB_8888 is used then, because
                  // createBitmap needs a config.
                  thumbnail = Bitmap.createBitmap(size, size, config == null ? Bitmap.Config.ARGB_8888 : config);
                  Canvas canvas = new Canvas(thumbnail);
                  Paint paint = new Paint();
                  paint.setAntiAlias(true);
                  paint.setFilterBitmap(true);
                  paint.setDither(true);
                  int w = frame.getWidth();
                  int h = frame.getHeight();
                  // draw the centred square of the frame scaled to size x size
                  Rect rect = w > h ? new Rect((w - h) / 2, 0, (w + h) / 2, h) : new Rect(0, (h - w) / 2, w, (h + w) / 2);
                  // For example, w=1920 and h=1080 give the rect (420, 0, 1500, 1080), the middle
                  // 1080 square, which is then scaled into a size x size square.
                  canvas.drawBitmap(frame, rect, new Rect(0, 0, size, size), paint);

                  // The source frame is only needed for this draw, so it is freed at once.
                  frame.recycle();
              }
      else
      {
                  thumbnail = MediaGalleryFragmentBase.MISSING_THUMBNAIL;
              }
      }
      // Any other file type, or a decode that yields null, falls back to the shared placeholder so
      // the callback always gets a bitmap.
      if (thumbnail == null)
      {
      thumbnail = MediaGalleryFragmentBase.MISSING_THUMBNAIL;
      }
      return thumbnail;
  }
    
    /**
     * The key is built from the original uri, never from sourceUri, so applyDoodle's removal of
     * imageUri + "-thumb" hits this entry after an edit.
     */
    @Override
    public final String getKey()
  {
    // The "-thumb" suffix keeps thumbnail cache entries apart from other entries for the same uri.
    return this.uri.toString() + "-thumb";
  }
}
