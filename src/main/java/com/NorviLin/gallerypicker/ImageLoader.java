package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;

import com.NorviLin.cache.CacheProvider;
import com.NorviLin.cache.LruCache;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Decodes bitmaps on one background thread. Requests are served first-in first-out, and results
 * are posted through the handler. The bitmap cache is checked both before queuing and again before
 * decoding.
 */
public final class ImageLoader
{
  final LruCache<String, Bitmap> bitmapCache;
  private final ContentResolver resolver;
  final Handler handler;
  private Thread loaderThread;
  final ArrayList<LoadRequest> queue = new ArrayList();
  boolean stopped;
  
  public ImageLoader(CacheProvider paramCacheProvider, ContentResolver paramContentResolver, Handler paramHandler)
  {
    resolver = paramContentResolver;
    handler = paramHandler;
    bitmapCache = paramCacheProvider.getBitmapCache();
    startThread();
    Log.i("imageloader/cachesize:" + bitmapCache.cache.size());
  }
  
  /**
   * Sets the flag under the queue lock and wakes the thread so it leaves its wait. It then cancels
   * any decode in progress and waits for the thread to end.
   */
  public final void stop()
  {
    synchronized (queue)
    {
      stopped = true;
      queue.notifyAll();
    }
    if (loaderThread != null)
    {
      try
      {
        Thread localThread = loaderThread;
        ImageDecoder.getInstance().cancelDecoding(localThread, resolver);
        localThread.join();
        // Cleared only after the join completes. load() starts a new thread only when this is
        // null.
        loaderThread = null;
        return;
      }
      catch (InterruptedException localInterruptedException)
      {
        return;
      }
    }
  }
  
  public final void load(ImageSource paramImageSource, LoadCallback paramLoadCallback)
  {
    if (loaderThread == null) {
      startThread();
    }
    Bitmap localBitmap = null;
    if (paramImageSource.getCacheKey() != null) {
      localBitmap = bitmapCache.get(paramImageSource.getCacheKey());
    }
    // A cache hit is delivered at once on the caller's thread with fromCache true, and
    // onLoadStarted is not called.
    if (localBitmap != null)
    {
      paramLoadCallback.onBitmapLoaded(localBitmap, true);
      return;
    }
    paramLoadCallback.onLoadStarted();
    synchronized (queue)
    {
      LoadRequest localLoadRequest = new LoadRequest(paramImageSource, paramLoadCallback);
      queue.add(localLoadRequest);
      queue.notifyAll();
      return;
    }
  }
  
  /**
   * Removes only a request still waiting in the queue, matched by identity, and only the first
   * match. A request the thread has already taken is still delivered.
   */
  public final boolean cancel(ImageSource paramImageSource)
  {
    if (paramImageSource == null) {
      return false;
    }
    synchronized (queue)
    {
      int i = -1;
      int j = 0;
      while (j < queue.size())
      {
        if (queue.get(j).image == paramImageSource)
        {
          i = j;
          break;
        }
        j += 1;
      }
      if (i >= 0)
      {
        queue.remove(i);
        return true;
      }
      return false;
    }
  }
  
  private void startThread()
  {
    if (loaderThread != null) {
      return;
    }
    // Reset before starting, otherwise a thread started after stop() would exit on its first
    // check.
    stopped = false;
    Thread localThread = new Thread(new LoaderRunnable());
    localThread.setName("image-loader");
    loaderThread = localThread;
    localThread.start();
  }
  
  private final class LoaderRunnable
    implements Runnable
  {
    public LoaderRunnable() {}
    
    @Override
    public final void run()
    {
      // 10 is the background thread priority.
      android.os.Process.setThreadPriority(10);
      for (;;)
      {
        LoadRequest localLoadRequest;
        synchronized (queue)
        {
          if (stopped) {
            return;
          }
          if (queue.isEmpty())
          {
            try
            {
              // Woken by load() or stop(). An interrupt just loops back to re-check the flag and
              // the queue.
              queue.wait();
            }
            catch (InterruptedException localInterruptedException) {}
            continue;
          }
          localLoadRequest = queue.remove(0);
        }
        ImageSource localImageSource = localLoadRequest.image;
        // Checked again because an earlier request with the same key may have filled the cache.
        Bitmap cachedBitmap = bitmapCache.get(localImageSource.getCacheKey());
        Bitmap localBitmap;
        if (cachedBitmap == null) {
          localBitmap = localLoadRequest.image.loadBitmap();
        } else {
          localBitmap = cachedBitmap;
        }
        // A null bitmap produces no callback, so the caller gets onLoadStarted with nothing after
        // it.
        if (localBitmap != null)
        {
          bitmapCache.put(localLoadRequest.image.getCacheKey(), localBitmap);
          LoadCallback callback = localLoadRequest.callback;
          handler.post(new DeliverCallback(callback, localBitmap, cachedBitmap));
        }
      }
    }
  }
  
  private static final class LoadRequest
  {
    final ImageLoader.ImageSource image;
    final ImageLoader.LoadCallback callback;
    
    LoadRequest(ImageLoader.ImageSource paramImageSource, ImageLoader.LoadCallback paramLoadCallback)
    {
      image = paramImageSource;
      callback = paramLoadCallback;
    }
  }
  
  public static abstract interface ImageSource
  {
    public abstract Bitmap loadBitmap();
    
    public abstract String getCacheKey();
  }
  
  public static abstract interface LoadCallback
  {
    public abstract void onBitmapLoaded(Bitmap paramBitmap, boolean paramFromCache);
    
    public abstract void onLoadStarted();
  }
}
