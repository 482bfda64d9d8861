/*
 * Thumbnail source for one image given by URI. getThumbnail opens a read-only descriptor (directly
 * for file URIs, through the ContentResolver otherwise), decodes a sampled bitmap and applies the
 * rotation matrix read for the URI. Size, type and date are fixed values, not read from the media.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public final class UriImage
  implements ThumbnailSource
{
  private final ContentResolver resolver;
  private final Uri uri;
  private final MediaSource source;
  
  public UriImage(MediaSource mediaSource, ContentResolver contentResolver, Uri imageUri)
  {
    source = mediaSource;
    resolver = contentResolver;
    uri = imageUri;
  }
  
  @Override
  public final Bitmap getThumbnail(int size)
  {
    // The pixel cap is twice the square of size; for size 200 the decode keeps both sides at least
    // about 200 pixels and at most 80000 pixels in all.
    return decodeThumbnail(size, size * size * 2);
  }
  
  private Bitmap decodeThumbnail(int size, int maxPixels)
  {
    try
    {
      Matrix rotation = MediaFileUtils.getRotationMatrix(resolver, uri);
      // uri and resolver are null here, so the decode relies on the descriptor opened by
      // openDescriptor.
      Bitmap bitmap = BitmapDecoder.decodeFromDescriptor(size, maxPixels, null, null, openDescriptor());
      // With no rotation, or an identity one, the decoded bitmap (possibly null) is returned as
      // is.
      if ((rotation == null) || (rotation.isIdentity())) {
        return bitmap;
      }
      if (bitmap == null) {
        return null;
      }
      // Filtering is on so the rotated pixels are smoothed.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
    }
    catch (Exception e)
    {
      Log.e("UriImage", "got exception decoding bitmap ", e);
      return null;
    }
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
  
  final ParcelFileDescriptor openDescriptor()
  {
    try
    {
      // File URIs bypass the ContentResolver and are opened straight from the path.
      if (uri.getScheme().equals("file"))
      {
        String path = uri.getPath();
        // 268435456 opens the file read-only
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(path), 268435456);
        return descriptor;
      }
      return resolver.openFileDescriptor(uri, "r");
    }
    catch (FileNotFoundException e) {}
    return null;
  }
  
  @Override
  public final int getType()
  {
    // Type 0 marks an image; the video sources return 1.
    return 0;
  }
  
  @Override
  public final long getSize()
  {
    return 0L;
  }
  
  @Override
  public final String getMimeType()
  {
    return "image/*";
  }
  
  @Override
  public final long getDateTaken()
  {
    return 0L;
  }
}
