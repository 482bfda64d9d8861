package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.lanvedor.util.MediaFileUtils;

/**
 * Gallery video item. Equality and hash are both based on the URI, so two items with the same URI
 * count as one.
 */
public final class VideoObject
  extends MediaItem
  implements ThumbnailSource
{
  protected VideoObject(MediaRoot paramMediaRoot, ContentResolver paramContentResolver, long paramId, int paramIndex, Uri paramUri, String paramPath, String paramMimeType, long paramDateTaken)
  {
    super(paramMediaRoot, paramContentResolver, paramId, paramIndex, paramUri, paramPath, paramMimeType, paramDateTaken);
  }
  
  @Override
  public final Bitmap getThumbnail(int paramInt)
  {
    Bitmap localBitmap;
    // Below 144 the small store thumbnail is used. Any failure or null falls back to a frame
    // decoded from the file path.
    if (paramInt < 144)
    {
      try
      {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // Lets the decoder discard pixel memory under pressure and share the input.
        localOptions.inPurgeable = true;
        localOptions.inInputShareable = true;
        // 3 requests the micro thumbnail kind
        localBitmap = ImageDecoder.getInstance().getThumbnail(resolver, id, 3, localOptions, true);
      }
      catch (Throwable localThrowable)
      {
        Log.e("Video", "miniThumbBitmap got exception", localThrowable);
        localBitmap = null;
      }
      if (localBitmap == null) {
        localBitmap = MediaFileUtils.decodeVideoFrame(path);
      }
    }
    else
    {
      // From 144 up, a larger thumbnail is built. The pixel cap is passed but not used.
      localBitmap = getVideoThumbnail(paramInt, paramInt * paramInt * 2);
    }
    return localBitmap;
  }
  
  @Override
  public final Bitmap getVideoThumbnail(int paramSize, int paramMaxPixels)
  {
    // Kind 1 is the mini thumbnail. The size arguments do not affect the result.
    Bitmap localBitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
    Object localObject = localBitmap;
    if (localBitmap == null) {
      localObject = MediaFileUtils.decodeVideoFrame(path);
    }
    return (Bitmap)localObject;
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    if ((paramObject != null) && ((paramObject instanceof VideoObject))) {
      return getUri().equals(((VideoObject)paramObject).getUri());
    }
    return false;
  }
  
  @Override
  public final int hashCode()
  {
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
