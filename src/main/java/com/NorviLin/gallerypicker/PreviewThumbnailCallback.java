/*
 * Receives the result of a PreviewThumbnailTask on behalf of one strip cell. onLoadStart blanks
 * the cell, and onLoaded applies the bitmap only if the cell's tag is still this task, styling the
 * placeholder and real thumbnails differently and caching current results. Every result, current
 * or stale, bumps the adapter's shared loadedCount, and once that count reaches the visible quota
 * the strip is faded in.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.NorviLin.R;

/**
 * Applies a loaded thumbnail to its view and counts handled items so the activity is notified once
 * every visible thumbnail has been handled.
 */
final class PreviewThumbnailCallback implements ThumbnailLoader.Callback {
    final MediaPreviewActivity.ThumbnailsAdapter parent;
    final /* synthetic */ MediaPreviewActivity.ThumbnailView view;
    final /* synthetic */ ThumbnailLoader.Task task;

    PreviewThumbnailCallback(MediaPreviewActivity.ThumbnailsAdapter parent, MediaPreviewActivity.ThumbnailView view, ThumbnailLoader.Task task)
    {
        this.parent = parent;
        this.view = view;
        this.task = task;
    }
    
    @Override
    public final void onLoadStart()
    {
        // Clearing the cell first keeps a recycled view from showing the previous item's picture
        // while loading; the dark background fills it meanwhile.
        this.view.setBackgroundColor(this.parent.backgroundColor);
        this.view.setImageDrawable(null);
    }
    
    @Override
    public final void onLoaded(Bitmap bitmap, boolean fromCache)
  {
        // onBindViewHolder sets the tag to the task the view was last bound to.
        Object tag = view.getTag();
        TransitionDrawable transition;
        // A view reused for another item keeps its new content; the result is still counted below.
        if (tag == task) {
        // MISSING_THUMBNAIL is compared by identity, so only the shared instance gets the centred
        // placeholder icon.
        if (bitmap == MediaGalleryFragmentBase.MISSING_THUMBNAIL)
        {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setBackgroundColor(parent.backgroundColor);
            view.setImageResource(R.drawable.ic_missing_thumbnail_picture);
            
        }
      else
      {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundResource(0);
        // Fresh loads cross-fade from the placeholder over 150 ms; cached hits are set directly to
        // avoid a flicker on scroll.
        if (!fromCache)
      {
            Drawable[] layers = new Drawable[2];
            layers[0] = parent.placeholder;
            layers[1] = new BitmapDrawable(parent.activity.getResources(), bitmap);
            transition = new TransitionDrawable(layers);
            transition.setCrossFadeEnabled(true);
            transition.startTransition(150);
            view.setImageDrawable(transition);
      }
      else
      {
            view.setImageBitmap(bitmap);
        }
      }
        // Only a current result is cached, the missing-thumbnail placeholder included, under the
        // task's -thumb key.
        parent.activity.thumbnailCache.put(task.getKey(), bitmap);
        }
        // Counted for stale results too, otherwise the completion check below could never be
        // reached.
        parent.loadedCount++;
        // every thumbnail that has to be shown has been handled
        if (Math.min(parent.getItemCount(), parent.expectedCount) <= parent.loadedCount)
    {
      // For example, 3 items with an expectedCount of 6 fade in after 3 results, and 20 items fade
      // in after 6. Later results call this again, animating toward an alpha that is already 1.
      MediaPreviewActivity.fadeInThumbnails(parent.activity, 0L);
    }
  }
}
