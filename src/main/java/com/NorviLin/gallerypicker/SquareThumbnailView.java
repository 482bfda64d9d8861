/*
 * Fixes the cell's measured size to one value on both axes.
 */
package com.NorviLin.gallerypicker;

import android.content.Context;

/**
 * Thumbnail cell that is always square: the side comes from the adapter and ignores the parent's
 * measure specs.
 */
final class SquareThumbnailView extends MediaPreviewActivity.ThumbnailView {
    final MediaPreviewActivity.ThumbnailsAdapter parent;
    final /* synthetic */ int size;

    SquareThumbnailView(MediaPreviewActivity.ThumbnailsAdapter parent, Context context, int size)
  {
      // ThumbnailView is an inner class of MediaPreviewActivity, so its constructor needs an
      // enclosing activity instance, taken from the adapter.
      parent.activity.super(context);
    this.parent = parent;
      this.size = size;
  }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
      setMeasuredDimension(size, size);
  }
}
