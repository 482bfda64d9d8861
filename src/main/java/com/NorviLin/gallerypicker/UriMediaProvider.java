/*
 * Media source holding exactly one item, the UriImage for the given URI. Observer registration and
 * refresh do nothing, loading is always finished, and metadata is not supported.
 */
package com.NorviLin.gallerypicker;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.HashMap;

public final class UriMediaProvider
  implements MediaSource
{
  private Uri uri;
  private ThumbnailSource source;
  
  public UriMediaProvider(ContentResolver resolver, Uri imageUri)
  {
    uri = imageUri;
    source = new UriImage(this, resolver, imageUri);
  }
  
  @Override
  public final HashMap<String, String> getMetadata()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final ThumbnailSource getItem(int position)
  {
    // Every position other than 0 yields null.
    if (position == 0) {
      return source;
    }
    return null;
  }
  
  /**
   * After release, getItem(0) also returns null while getCount still reports 1.
   */
  @Override
  public final void release()
  {
    source = null;
    uri = null;
  }
  
  @Override
  public final void registerObserver(ContentObserver observer) {}
  
  @Override
  public final int getCount()
  {
    return 1;
  }
  
  @Override
  public final void refresh() {}
  
  @Override
  public final void unregisterObserver(ContentObserver observer) {}
  
  @Override
  public final boolean isLoading()
  {
    return false;
  }
}
