/*
 * Loads bitmaps on one background thread with an LRU cache in front. load answers cache hits at
 * once on the caller's thread and otherwise queues a request. The loader thread takes requests in
 * FIFO order, checks the cache again, decodes through ImageSource.loadBitmap, caches the result
 * and posts a DeliverCallback to the handler. The queue list is also the lock and wait monitor for
 * the stopped flag. stop ends the thread, and the next load starts a new one.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;

import com.NorviLin.cache.CacheProvider;
import com.NorviLin.cache.LruCache;
import com.lanvedor.util.Log;

import java.util.ArrayList;

public final class ImageLoader
{
  final LruCache<String, Bitmap> bitmapCache;
  private final ContentResolver resolver;
  final Handler handler;
  private Thread loaderThread;
  /**
   * Guarded by its own monitor; every read and write of the list and of stopped happens inside
   * synchronized (queue).
   */
  final ArrayList<LoadRequest> queue = new ArrayList();
  boolean stopped;
  
  public ImageLoader(CacheProvider cacheProvider, ContentResolver contentResolver, Handler resultHandler)
  {
    resolver = contentResolver;
    handler = resultHandler;
    bitmapCache = cacheProvider.getBitmapCache();
    startThread();
    Log.i("imageloader/cachesize:" + bitmapCache.cache.size());
  }
  
  /**
   * Sets the flag and wakes the waiting thread, then cancels any decode in progress on it and
   * waits for it to finish, so no callbacks are posted after a normal return.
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
        Thread thread = loaderThread;
        ImageDecoder.getInstance().cancelDecoding(thread, resolver);
        thread.join();
        loaderThread = null;
        return;
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }
  
  /**
   * A cache hit calls onBitmapLoaded synchronously with fromCache true and never calls
   * onLoadStarted. Sources with a null cache key always go through the queue.
   */
  public final void load(ImageSource image, LoadCallback callback)
  {
    if (loaderThread == null) {
      startThread();
    }
    Bitmap bitmap = null;
    if (image.getCacheKey() != null) {
      bitmap = bitmapCache.get(image.getCacheKey());
    }
    if (bitmap != null)
    {
      callback.onBitmapLoaded(bitmap, true);
      return;
    }
    callback.onLoadStarted();
    synchronized (queue)
    {
      LoadRequest request = new LoadRequest(image, callback);
      queue.add(request);
      queue.notifyAll();
      return;
    }
  }
  
  /**
   * Matches by reference and removes only the first pending request for that source. A request the
   * loader thread has already taken is not affected.
   */
  public final boolean cancel(ImageSource image)
  {
    if (image == null) {
      return false;
    }
    synchronized (queue)
    {
      int i = -1;
      int j = 0;
      while (j < queue.size())
      {
        if (queue.get(j).image == image)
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
    // Reset so a loader restarted after stop does not exit at once.
    stopped = false;
    Thread thread = new Thread(new LoaderRunnable());
    thread.setName("image-loader");
    loaderThread = thread;
    thread.start();
  }
  
  private final class LoaderRunnable
    implements Runnable
  {
    public LoaderRunnable() {}
    
    @Override
    public final void run()
    {
      // Priority 10 is THREAD_PRIORITY_BACKGROUND, keeping decoding below the UI thread.
      android.os.Process.setThreadPriority(10);
      for (;;)
      {
        LoadRequest request;
        synchronized (queue)
        {
          if (stopped) {
            return;
          }
          if (queue.isEmpty())
          {
            try
            {
              // Woken by notifyAll from load or stop; the continue re-checks stopped before
              // looking at the queue again.
              queue.wait();
            }
            catch (InterruptedException e) {}
            continue;
          }
          request = queue.remove(0);
        }
        ImageSource image = request.image;
        // Checked again because an earlier request for the same key may have filled the cache
        // after this one was queued.
        Bitmap cachedBitmap = bitmapCache.get(image.getCacheKey());
        Bitmap bitmap;
        if (cachedBitmap == null) {
          bitmap = request.image.loadBitmap();
        } else {
          bitmap = cachedBitmap;
        }
        // A null result is not posted, so that callback gets onLoadStarted but never
        // onBitmapLoaded.
        if (bitmap != null)
        {
          bitmapCache.put(request.image.getCacheKey(), bitmap);
          LoadCallback callback = request.callback;
          handler.post(new DeliverCallback(callback, bitmap, cachedBitmap));
        }
      }
    }
  }
  
  private static final class LoadRequest
  {
    final ImageLoader.ImageSource image;
    final ImageLoader.LoadCallback callback;
    
    LoadRequest(ImageLoader.ImageSource imageSource, ImageLoader.LoadCallback loadCallback)
    {
      image = imageSource;
      callback = loadCallback;
    }
  }
  
  public static abstract interface ImageSource
  {
    public abstract Bitmap loadBitmap();
    
    public abstract String getCacheKey();
  }
  
  public static abstract interface LoadCallback
  {
    public abstract void onBitmapLoaded(Bitmap bitmap, boolean fromCache);
    
    public abstract void onLoadStarted();
  }
}
