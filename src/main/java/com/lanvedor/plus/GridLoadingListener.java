/*
 * Drives the progress bar of one ImageViewHolder through the image loader's callbacks. The bar is
 * reset to 0 and shown when loading starts, and hidden on both failure and success.
 */
package com.lanvedor.plus;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Shows a grid cell's progress bar while its image loads. */
final class GridLoadingListener extends SimpleImageLoadingListener {

    final ImageGridAdapter adapter;
    final ImageViewHolder holder;

    GridLoadingListener(ImageGridAdapter adapter, ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        // Reset first, because a holder reused for another cell may still show the progress of the
        // previous image.
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Hidden on failure as well, so a failed cell does not keep showing a bar.
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
