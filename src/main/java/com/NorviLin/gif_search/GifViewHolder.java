/*
 * Holds one inflated GIF result row: its root view, the GifImageView found in it, and the query
 * and drawable that code filling the holder stores for it.
 */
package com.NorviLin.gif_search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;

import pl.droidsonroids.gif.GifImageView;

final class GifViewHolder {
  final GifImageView gifView;
  final View itemView;
  String query;
  pl.droidsonroids.gif.GifDrawable drawable;

  GifViewHolder(Context context) {
    this.itemView = ViewInflater.inflate(StringResources.getInstance(), LayoutInflater.from(context), R.layout.gif_search_item_view, null, false);
    // The cast throws ClassCastException if the view with the gif id is not a GifImageView.
    this.gifView = (GifImageView) this.itemView.findViewById(R.id.gif);
  }
}
