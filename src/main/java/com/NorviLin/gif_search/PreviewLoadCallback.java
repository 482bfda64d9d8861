/*
 * Receives a GIF file, from the cache or a download, for one search cell. It shows the decoded
 * preview frame first, then swaps the cell to an animated drawable built from the file and hides
 * the static image.
 */
package com.NorviLin.gif_search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

final class PreviewLoadCallback implements GifSearchClient.FileCallback {
  private final GifItemHolder holder;

  PreviewLoadCallback(GifItemHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void onLoaded(String url, File file, byte[] preview) {
    final GifItemHolder holder = this.holder;

    // after the file for the given URL has been loaded, or null if
    // an error happened
    holder.loadTask = null;

    if (file == null) {
      Log.w("gif/preview/holder file is null for " + url);
      return;
    }

    // Drops stale results, because the cell may now show another item or its currentUrl was
    // cleared on recycling.
    if (!url.equals(holder.currentUrl)) {
      return;
    }

    if (preview != null) {
      Bitmap one_frame = BitmapFactory.decodeByteArray(preview, 0, preview.length, ThreadUtils.bitmapOptions);
      holder.imageView.setImageBitmap(one_frame);
    }

    // videoHolder is non-null here, because GifSearchAdapter creates this callback only for cells
    // that have one.
    holder.videoHolder.query = file.getAbsolutePath();
    try {
      holder.videoHolder.drawable = new GifDrawable(holder.videoHolder.query);
    } catch (IOException e) {
      Log.e("gif/loading/io-exception", e);
    }
    holder.videoHolder.gifView.setImageDrawable(holder.videoHolder.drawable);
    holder.imageView.setVisibility(View.GONE);
  }

}
