package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;

/**
 * Runs on the loader's handler. It reports fromCache as true only when the bitmap was found in the
 * cache.
 */
final class DeliverCallback implements Runnable
{
  private final ImageLoader.LoadCallback callback;
  private final Bitmap bitmap;
  private final Bitmap cachedBitmap;
  
  DeliverCallback(ImageLoader.LoadCallback paramLoadCallback, Bitmap paramBitmap, Bitmap paramCachedBitmap)
  {
    callback = paramLoadCallback;
    bitmap = paramBitmap;
    cachedBitmap = paramCachedBitmap;
  }
  
  @Override
  public final void run()
  {
    callback.onBitmapLoaded(bitmap, cachedBitmap != null);
  }
}
