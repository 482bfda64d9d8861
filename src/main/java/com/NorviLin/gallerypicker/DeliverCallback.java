/*
 * Runnable that delivers a loaded bitmap to a LoadCallback, posted to the result handler, telling
 * it the image came from cache when a cached bitmap was passed.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;

final class DeliverCallback implements Runnable
{
  private final ImageLoader.LoadCallback callback;
  private final Bitmap bitmap;
  private final Bitmap cachedBitmap;
  
  DeliverCallback(ImageLoader.LoadCallback loadCallback, Bitmap loadedBitmap, Bitmap cached)
  {
    callback = loadCallback;
    bitmap = loadedBitmap;
    cachedBitmap = cached;
  }
  
  @Override
  public final void run()
  {
    callback.onBitmapLoaded(bitmap, cachedBitmap != null);
  }
}
