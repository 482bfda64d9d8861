/*
 * Decodes images from file descriptors at reduced size and rotates bitmaps. decodeSampled opens a
 * descriptor from a URI and hands it to decodeFromDescriptor. decodeFromDescriptor decodes twice:
 * first only the bounds, then the pixels at the sample size chosen by computeSampleSize. Each
 * failure (I/O error, cancelled decode, unreadable bounds, out of memory) returns null instead of
 * throwing.
 */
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
   * Either limit is turned off by passing -1; when both are -1 the result is 1. Worked example: a
   * 4000x3000 image with minSideLength 500 and maxPixels 500000 gives lowerBound 5 and initialSize
   * min(8, 6) = 6, which rounds up to 8.
   */
  public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels)
  {
    double width = options.outWidth;
    double height = options.outHeight;
    int sampleSize = 1;
    int lowerBound;
    if (maxPixels == -1) {
      lowerBound = 1;
    } else {
      // Smallest whole factor that keeps width*height/factor² at or under maxPixels, e.g.
      // ceil(sqrt(12000000/500000)) = ceil(4.9) = 5.
      lowerBound = (int)Math.ceil(Math.sqrt(width * height / maxPixels));
    }
    int initialSize;
    if (minSideLength == -1)
    {
      initialSize = 128;
    }
    else
    {
      double side = minSideLength;
      // Largest factor that still leaves both sides at least minSideLength long.
      initialSize = (int)Math.min(Math.floor(width / side), Math.floor(height / side));
    }
    // The pixel cap always wins: a factor from minSideLength that is below lowerBound is raised to
    // lowerBound.
    if (initialSize >= lowerBound)
    {
      if ((maxPixels == -1) && (minSideLength == -1)) {
        initialSize = 1;
      } else if (minSideLength == -1) {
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
      // Adding 7 before the integer divide rounds up, e.g. 13 becomes 20/8*8 = 16.
      initialSize += 7;
      sampleSize = initialSize / 8 * 8;
    }
    return sampleSize;
  }
  
  /**
   * The descriptor is closed on every path, and an IOException from opening yields null.
   */
  public static Bitmap decodeSampled(int minSideLength, int maxPixels, Uri uri, ContentResolver resolver)
  {
    ParcelFileDescriptor descriptor = null;
    try
    {
      descriptor = resolver.openFileDescriptor(uri, "r");
      return decodeFromDescriptor(minSideLength, maxPixels, uri, resolver, descriptor);
    }
    catch (IOException e)
    {
      return null;
    }
    finally
    {
      closeQuietly(descriptor);
    }
  }
  
  /**
   * Takes ownership of the descriptor and closes it in the finally block. uri and resolver are
   * used only to open a descriptor when none is passed.
   */
  public static Bitmap decodeFromDescriptor(int minSideLength, int maxPixels, Uri uri, ContentResolver resolver, ParcelFileDescriptor descriptor)
  {
    try
    {
      if (descriptor == null) {
        descriptor = openDescriptor(uri, resolver);
      }
      if (descriptor == null) {
        return null;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      FileDescriptor fd = descriptor.getFileDescriptor();
      // The bounds-only pass fills outWidth and outHeight without allocating pixels; they stay -1
      // when the data cannot be read as an image.
      options.inJustDecodeBounds = true;
      ImageDecoder.getInstance().decode(fd, options);
      if ((options.mCancel) || (options.outWidth == -1) || (options.outHeight == -1)) {
        return null;
      }
      options.inSampleSize = computeSampleSize(options, minSideLength, maxPixels);
      // The same descriptor is decoded again, now for real pixels, at the computed sample size in
      // 32-bit ARGB.
      options.inJustDecodeBounds = false;
      options.inDither = false;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      return ImageDecoder.getInstance().decode(fd, options);
    }
    catch (OutOfMemoryError e)
    {
      Log.e("Util", "Got oom exception ", e);
      return null;
    }
    finally
    {
      closeQuietly(descriptor);
    }
  }
  
  private static void closeQuietly(ParcelFileDescriptor descriptor)
  {
    if (descriptor == null) {
      return;
    }
    try
    {
      descriptor.close();
      return;
    }
    catch (Throwable e) {}
  }
  
  private static ParcelFileDescriptor openDescriptor(Uri uri, ContentResolver resolver)
  {
    try
    {
      return resolver.openFileDescriptor(uri, "r");
    }
    catch (IOException e) {}
    return null;
  }
  
  /**
   * Returns the input unchanged when degrees is 0, when bitmap is null, or when allocation runs
   * out of memory.
   */
  public static Bitmap rotate(Bitmap bitmap, int degrees)
  {
    if ((degrees == 0) || (bitmap == null)) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.setRotate(degrees, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
    try
    {
      Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // Recycles the source only when a distinct bitmap was created, so the caller must stop using
      // the old reference.
      if (bitmap != rotated)
      {
        bitmap.recycle();
        return rotated;
      }
    }
    catch (OutOfMemoryError e) {}
    return bitmap;
  }
}
