/*
 * Converts the loader's byte counts into a percentage for the holder's progress bar.
 */
package com.lanvedor.plus;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class GridProgressListener implements ImageLoadingProgressListener {

    final ImageGridAdapter adapter;
    final ImageViewHolder holder;

    GridProgressListener(ImageGridAdapter adapter, ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onProgressUpdate(String imageUri, View view, int current, int total) {
        // For example, 2048 of 8192 bytes gives round(25.0) = 25. The float arithmetic prevents
        // integer division from rounding every partial value down to 0.
        holder.progressBar.setProgress(Math.round(100.0f * current / total));
    }
}
