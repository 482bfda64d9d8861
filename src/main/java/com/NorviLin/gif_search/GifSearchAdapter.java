/*
 * Feeds GifSearchResults into a RecyclerView of GifItemHolder cells. The adapter registers itself
 * as a listener on the current results and refreshes when that set reports an update. When the set
 * has a query, one extra trailing row is counted and shown as a loading cell. Binding only stores
 * the item. Click handling, sizing and the static preview or animated download all happen when the
 * view is attached, and onViewRecycled cancels downloads and frees the animated drawable.
 * getItemCount, onBindViewHolder and setDataSet read or change dataSet under the adapter's lock.
 */
package com.NorviLin.gif_search;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.GifProviders;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.GifSearchSelectEvent;
import com.lanvedor.util.ThreadAsserts;
import com.lanvedor.util.ViewClickListener;

import java.util.concurrent.ThreadPoolExecutor;

import pl.droidsonroids.gif.GifDrawable;

public class GifSearchAdapter extends RecyclerView.Adapter implements ResultsListener {

  public GifAdapterListener listener;

  private GifSearchResults dataSet;
  private final StringResources stringResources;
  private final GifSelectionListener mediaContextHolder;
  private final int maxItems;
  private final LayoutInflater inflater;
  private final GifSearchClient client;
  private final AppConfig config;
  private final FieldStatsLogger fieldStats;
  private final boolean showCaptions;

  public GifSearchAdapter(LayoutInflater inflater, GifSearchClient listener, FieldStatsLogger fieldStats,
      AppConfig config, StringResources mediaContext, GifSelectionListener holder, int maxItems) {
    this.inflater = inflater;
    this.client = listener;
    this.fieldStats = fieldStats;
    this.config = config;
    this.stringResources = mediaContext;
    mediaContextHolder = holder;
    this.maxItems = maxItems;
    this.showCaptions = false;
  }

  @Override
  public final synchronized int getItemCount() {
    if (dataSet == null) {
      return 0;
    }
    // When the results carry a query, one extra row follows the items as a loading cell: 20 items
    // give 21 rows, and row 20 is the loading one.
    return dataSet.getCount() + (dataSet.query != null ? 1 : 0);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // maxItems is passed as the holder's maxHeight. showCaptions, false from the constructor,
    // fills keepSquare, so holders made here keep their layout width.
    return new GifItemHolder(client, fieldStats, config, stringResources, parent, inflater, mediaContextHolder, maxItems,
        this.showCaptions);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    GifItemHolder gifItemHolder = (GifItemHolder) holder;
    // Only records the item, and the loading row gets null; the views are filled in
    // onViewAttachedToWindow.
    synchronized (this) {
      assert dataSet != null;
      gifItemHolder.media = position < dataSet.getCount() ? dataSet.getItem(position) : null;
    }
  }

  public void onDataUpdated(GifSearchResults data) {
    // Only an update to the set this adapter shows refreshes the list, but the more-available flag
    // is reported for any set that calls back.
    if (data.equals(dataSet)) {
      notifyDataSetChanged();
    }
    if (listener != null) {
      listener.setMoreAvailable(!data.exhausted);
    }
  }

  @Override
  public final void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
    final GifItemHolder vh = (GifItemHolder) holder;
    final GifItem media = vh.media;
    // Null media is the loading row: clicks are removed, the image is hidden and the spinner is
    // shown.
    if (media == null) {
      vh.imageView.setOnClickListener(null);
      vh.videoContainer.setOnClickListener(null);
      if (vh.keepSquare) {
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        lp.width = lp.height;
        vh.itemView.setLayoutParams(lp);
      }
      vh.imageView.setVisibility(View.GONE);
      vh.loadingView.setVisibility(View.VISIBLE);
      return;
    }
    final ViewClickListener searchClickListener = new ViewClickListener() {
      @Override
      public final void onClicked(View v) {
        // log the selection and hand the item to the selection listener
        GifSearchSelectEvent event = new GifSearchSelectEvent();
        // Reads vh.media at click time, so a rebound holder reports its current item.
        event.provider = GifProviders.toStatsValue(vh.media.providerType);
        vh.fieldStats.logEvent(event);
        vh.mediaContext.onGifSelected(vh.media);
      }
    };
    vh.imageView.setOnClickListener(searchClickListener);
    vh.videoContainer.setOnClickListener(searchClickListener);

    // Fix view size as needed
    GifItem.Rendition preview = vh.media.preview;
    // Example: a 300x150 preview and a height of 200 give ratio 2.0 and a width of 400, while a
    // 100x200 preview gives ratio 0.5 and a square 200x200 cell.
    if (vh.keepSquare && preview.width > 0 && preview.height > 0) {
      double ratio = (double) preview.width / (double) preview.height;
      if (ratio <= 1.0) {
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        lp.width = lp.height;
        vh.itemView.setLayoutParams(lp);
      } else {
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        lp.width = (int) (((float) lp.height) * ratio);
        vh.itemView.setLayoutParams(lp);
      }
    }
    // Setup static preview image + loading...
    vh.loadingView.setVisibility(View.GONE);
    vh.imageView.setVisibility(View.VISIBLE);
    vh.imageView.setImageDrawable(new ColorDrawable(0xcccccc));
    // Without an animated view, only the preview URL is loaded into the image; otherwise the full
    // GIF is fetched. The assignment inside the test records the URL that PreviewLoadCallback
    // later compares against.
    if (vh.videoHolder == null) {
      vh.listener.loadPreview(media.preview.url, vh.imageView);
    } else if ((vh.currentUrl = vh.media.gif.url) != null) {
      GifSearchClient gifClient = vh.listener;
      String url = vh.currentUrl;
      int providerType = vh.media.providerType;
      GifSearchClient.FileCallback callback = new PreviewLoadCallback(vh);
      AsyncTask<?, ?, ?> task = null;
      ThreadAsserts.check();
      GifCache cache = gifClient.cacheManager.getCache();
      // A cache hit calls back at once on this thread, so loadTask stays null. A miss starts a
      // download on the client's executor and keeps the task so onViewRecycled can cancel it.
      GifCacheItemSerializable cached = cache.get(url);
      // use the cached file when it and its preview are still there
      if (cached != null && cached.getFile().exists() && cached.preview != null) {
        callback.onLoaded(url, cached.getFile(), cached.preview);
      } else {
        ThreadPoolExecutor executor = gifClient.executor;
        task = new GifSearchClient.DownloadTask(gifClient.appContext, gifClient.httpClient, gifClient.fileStore,
            gifClient.connectivity, url, providerType, gifClient.mediaDirectory, cache, callback)
            .executeOnExecutor(executor, new Void[0]);
      }
      vh.loadTask = task;
    }
  }

  public synchronized final void setDataSet(GifSearchResults data) {
    // Moves the listener registration from the old set to the new one, so only the current set
    // calls onDataUpdated.
    if (dataSet != null) {
      dataSet.listeners.remove(this);
    }
    dataSet = data;
    if (dataSet != null) {
      dataSet.listeners.add(this);
      // Non-empty results are reported right away instead of waiting for the next update.
      if (!dataSet.items.isEmpty()) {
        this.onDataUpdated(dataSet);
      }
    }
    this.notifyDataSetChanged();
  }

  @Override
  public final void onViewRecycled(RecyclerView.ViewHolder holder) {
    final GifItemHolder vh = (GifItemHolder) holder;
    // cancel any image loading task, if any
    if (vh.loadTask != null) {
      // cancel(false) does not interrupt a download that is already running.
      vh.loadTask.cancel(false);
      vh.loadTask = null;
    }
    if (vh.videoHolder != null) {
      // release the animated gif drawable
      final GifViewHolder videoHolder = vh.videoHolder;
      // The animated drawable is torn down through its internal fields, then dropped and removed
      // from the view so the reused cell starts empty.
      if (videoHolder.drawable != null) {
        GifDrawable gifDrawable = videoHolder.drawable;
        gifDrawable.b = false;
        gifDrawable.i.removeMessages(-1);
        gifDrawable.f.a();
        gifDrawable.e_3.recycle();
        videoHolder.drawable = null;
        videoHolder.gifView.setImageDrawable(null);
      }
    }
    // Clearing the URL makes a late result for the old item fail the URL check in
    // PreviewLoadCallback.
    vh.currentUrl = null;
  }

  public final boolean isLoadingItem(int position) {
      // Matches the row after the last item, which getItemCount adds when a query is set.
      return this.dataSet != null && position == this.dataSet.getCount();
  }

}
