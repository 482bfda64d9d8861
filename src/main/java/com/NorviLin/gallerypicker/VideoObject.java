/*
 * Video item from the media root. Requests smaller than 144 pixels use the provider's micro
 * thumbnail for this id. Larger requests use a platform-generated video thumbnail. Both paths fall
 * back to decoding a frame from the file path when no bitmap comes back. Equality and hashing both
 * come from the URI, so two objects for the same URI are interchangeable as map keys.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.lanvedor.util.MediaFileUtils;

public final class VideoObject
  extends MediaItem
  implements ThumbnailSource
{
  protected VideoObject(MediaRoot root, ContentResolver resolver, long id, int index, Uri uri, String path, String mimeType, long dateTaken)
  {
    super(root, resolver, id, index, uri, path, mimeType, dateTaken);
  }
  
  @Override
  public final Bitmap getThumbnail(int size)
  {
    Bitmap bitmap;
    if (size < 144)
    {
      try
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Options for the micro thumbnail decode through ImageDecoder: purgeable pixel memory that
        // can share the input.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 3 requests the micro thumbnail kind
        bitmap = ImageDecoder.getInstance().getThumbnail(resolver, id, 3, options, true);
      }
      catch (Throwable t)
      {
        Log.e("Video", "miniThumbBitmap got exception", t);
        bitmap = null;
      }
      if (bitmap == null) {
        // Also reached after the exception above, since bitmap is then null.
        bitmap = MediaFileUtils.decodeVideoFrame(path);
      }
    }
    else
    {
      bitmap = getVideoThumbnail(size, size * size * 2);
    }
    return bitmap;
  }
  
  @Override
  public final Bitmap getVideoThumbnail(int size, int maxPixels)
  {
    // Kind 1 is MediaStore's MINI_KIND; size and maxPixels do not affect the result.
    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, 1);
    Object result = thumbnail;
    if (thumbnail == null) {
      result = MediaFileUtils.decodeVideoFrame(path);
    }
    return (Bitmap)result;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if ((obj != null) && ((obj instanceof VideoObject))) {
      return getUri().equals(((VideoObject)obj).getUri());
    }
    return false;
  }
  
  @Override
  public final int hashCode()
  {
    // Hashes the URI string so objects that are equal by URI get the same hash.
    return getUri().toString().hashCode();
  }
  
  @Override
  public final String toString()
  {
    return "VideoObject" + id;
  }
  
  @Override
  public final int getType()
  {
    return 1;
  }
}
