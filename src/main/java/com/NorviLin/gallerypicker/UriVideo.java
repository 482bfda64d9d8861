/*
 * Thumbnail source for one video given by URI, whose thumbnail is a frame decoded from the URI
 * path; type is 1 and size and date are reported as 0.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanvedor.util.MediaFileUtils;

public final class UriVideo
  implements ThumbnailSource
{
  private final MediaSource source = null;
  private final ContentResolver resolver;
  private final Uri uri;
  
  public UriVideo(ContentResolver contentResolver, Uri videoUri)
  {
    resolver = contentResolver;
    uri = videoUri;
  }
  
  @Override
  public final Bitmap getThumbnail(int size)
  {
    // The requested size is not used; the frame comes from uri.getPath(), so the URI must carry a
    // file path.
    return MediaFileUtils.decodeVideoFrame(uri.getPath());
  }
  
  @Override
  public final Uri getUri()
  {
    return uri;
  }
  
  @Override
  public final String getPath()
  {
    return uri.getPath();
  }
  
  @Override
  public final int getType()
  {
    return 1;
  }
  
  @Override
  public final long getSize()
  {
    return 0L;
  }
  
  @Override
  public final String getMimeType()
  {
    return "video/*";
  }
  
  @Override
  public final long getDateTaken()
  {
    return 0L;
  }
}
