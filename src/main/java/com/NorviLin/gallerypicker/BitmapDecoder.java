package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public final class BitmapDecoder
{
  /**
   * Returns the decode sample size. Either limit may be -1 for none. Example: a 4000x3000 image
   * with side 96 and cap 18432 gives lowerBound ceil(sqrt(12e6/18432)) = 26 and a side fit of
   * min(41, 31) = 31. 31 is kept, then rounded to 32.
   */
  public static int computeSampleSize(BitmapFactory.Options paramOptions, int paramMinSideLength, int paramMaxPixels)
  {
    double width = paramOptions.outWidth;
    double height = paramOptions.outHeight;
    int sampleSize = 1;
    int lowerBound;
    if (paramMaxPixels == -1) {
      lowerBound = 1;
    } else {
      // Smallest factor that keeps the decoded pixel count at or below the cap.
      lowerBound = (int)Math.ceil(Math.sqrt(width * height / paramMaxPixels));
    }
    int initialSize;
    if (paramMinSideLength == -1)
    {
      initialSize = 128;
    }
    else
    {
      double side = paramMinSideLength;
      initialSize = (int)Math.min(Math.floor(width / side), Math.floor(height / side));
    }
    // The side fit is kept when it meets the pixel bound. With no limits the result is 1, and with
    // only a pixel cap it is lowerBound. Otherwise the larger lowerBound wins.
    if (initialSize >= lowerBound)
    {
      if ((paramMaxPixels == -1) && (paramMinSideLength == -1)) {
        initialSize = 1;
      } else if (paramMinSideLength == -1) {
        initialSize = lowerBound;
      }
    }
    else
    {
      initialSize = lowerBound;
    }
    // Up to 8 round to a power of two, above that to a multiple of 8
    if (initialSize <= 8)
    {
      while (sampleSize < initialSize) {
        sampleSize <<= 1;
      }
    }
    else
    {
      // For example, 12 becomes 16 and 16 stays 16. Values of 8 or less go up by doubling, so 5
      // becomes 8.
      initialSize += 7;
      sampleSize = initialSize / 8 * 8;
    }
    return sampleSize;
  }
  
  /**
   * Opens the URI read-only and always closes the descriptor. An IOException yields null.
   */
  public static Bitmap decodeSampled(int paramMinSideLength, int paramMaxPixels, Uri paramUri, ContentResolver paramContentResolver)
  {
    ParcelFileDescriptor localParcelFileDescriptor = null;
    try
    {
      localParcelFileDescriptor = paramContentResolver.openFileDescriptor(paramUri, "r");
      return decodeFromDescriptor(paramMinSideLength, paramMaxPixels, paramUri, paramContentResolver, localParcelFileDescriptor);
    }
    catch (IOException localIOException)
    {
      return null;
    }
    finally
    {
      closeQuietly(localParcelFileDescriptor);
    }
  }
  
  /**
   * Decodes in two passes, bounds first and then sampled pixels. Without a descriptor it opens one
   * from the URI. The descriptor is closed here in every case, including one the caller passed in.
   */
  public static Bitmap decodeFromDescriptor(int paramMinSideLength, int paramMaxPixels, Uri paramUri, ContentResolver paramContentResolver, ParcelFileDescriptor paramParcelFileDescriptor)
  {
    try
    {
      if (paramParcelFileDescriptor == null) {
        paramParcelFileDescriptor = openDescriptor(paramUri, paramContentResolver);
      }
      if (paramParcelFileDescriptor == null) {
        return null;
      }
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      FileDescriptor localFileDescriptor = paramParcelFileDescriptor.getFileDescriptor();
      localOptions.inJustDecodeBounds = true;
      ImageDecoder.getInstance().decode(localFileDescriptor, localOptions);
      // A cancelled bounds pass or an unreadable header stops before the full decode.
      if ((localOptions.mCancel) || (localOptions.outWidth == -1) || (localOptions.outHeight == -1)) {
        return null;
      }
      localOptions.inSampleSize = computeSampleSize(localOptions, paramMinSideLength, paramMaxPixels);
      localOptions.inJustDecodeBounds = false;
      localOptions.inDither = false;
      localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      return ImageDecoder.getInstance().decode(localFileDescriptor, localOptions);
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      Log.e("Util", "Got oom exception ", localOutOfMemoryError);
      return null;
    }
    finally
    {
      closeQuietly(paramParcelFileDescriptor);
    }
  }
  
  private static void closeQuietly(ParcelFileDescriptor paramParcelFileDescriptor)
  {
    if (paramParcelFileDescriptor == null) {
      return;
    }
    try
    {
      paramParcelFileDescriptor.close();
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  private static ParcelFileDescriptor openDescriptor(Uri paramUri, ContentResolver paramContentResolver)
  {
    try
    {
      return paramContentResolver.openFileDescriptor(paramUri, "r");
    }
    catch (IOException localIOException) {}
    return null;
  }
  
  /**
   * Rotates about the centre. On success the input is recycled and must not be used again. If no
   * new bitmap results, or memory runs out, the input is returned unchanged.
   */
  public static Bitmap rotate(Bitmap paramBitmap, int paramInt)
  {
    if ((paramInt == 0) || (paramBitmap == null)) {
      return paramBitmap;
    }
    Matrix localMatrix = new Matrix();
    localMatrix.setRotate(paramInt, paramBitmap.getWidth() / 2.0F, paramBitmap.getHeight() / 2.0F);
    try
    {
      Bitmap localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, true);
      if (paramBitmap != localBitmap)
      {
        paramBitmap.recycle();
        return localBitmap;
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError) {}
    return paramBitmap;
  }
}
