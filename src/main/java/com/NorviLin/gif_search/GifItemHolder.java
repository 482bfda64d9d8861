/*
 * Holds the views of one GIF search result cell, whose height is fixed to the given maximum. On
 * devices whose year class is at least 2012, the constructor adds a GifViewHolder inside the video
 * container for animated playback. Otherwise videoHolder is null and the cell shows only a static
 * image. GifSearchAdapter fills media, loadTask and currentUrl when the cell is attached or
 * recycled, and PreviewLoadCallback writes the loaded frames into these views.
 */
package com.NorviLin.gif_search;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.device.DeviceYearClass;
import com.lanvedor.fieldstats.FieldStatsLogger;

public final class GifItemHolder extends RecyclerView.ViewHolder {
  /**
   * Null marks the trailing loading cell.
   */
  public GifItem media;
  final ImageView imageView;
  final View loadingView;
  final GifViewHolder videoHolder;
  final ViewGroup videoContainer;
  final boolean keepSquare;
  final GifSearchClient listener;
  public final GifSelectionListener mediaContext;
  public final FieldStatsLogger fieldStats;
  /**
   * The running download, kept so recycling can cancel it; null when nothing is loading.
   */
  AsyncTask<?, ?, ?> loadTask;
  /**
   * The URL this cell is waiting for; a load result for any other URL is ignored.
   */
  String currentUrl;

  public GifItemHolder(GifSearchClient listener, FieldStatsLogger fieldStats, AppConfig config, StringResources mediaContext,
      ViewGroup container, LayoutInflater inflater, GifSelectionListener holder, int maxHeight, boolean keepSquare) {
    super(ViewInflater.inflate(mediaContext, inflater, R.layout.gif_search_preview, container, false));
    this.listener = listener;
    this.fieldStats = fieldStats;
    this.mediaContext = holder;
    ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
    lp.height = maxHeight;
    this.itemView.setLayoutParams(lp);
    imageView = (ImageView) this.itemView.findViewById(R.id.static_preview);
    loadingView = this.itemView.findViewById(R.id.loading_progress);
    videoContainer = (ViewGroup) this.itemView.findViewById(R.id.video_preview_container);
    this.keepSquare = keepSquare;
    // Animated gif previews only on devices of year class 2012 or newer
    if (DeviceYearClass.get(this.itemView.getContext(), config) >= 2012) {
      videoHolder = new GifViewHolder(this.itemView.getContext());
      videoContainer.addView(videoHolder.itemView, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      videoContainer.setVisibility(View.VISIBLE);
    } else {
      videoHolder = null;
    }
  }

}
