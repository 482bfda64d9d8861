/*
 * Backs a grid of image files held by ImageGridActivity. The count and every cell come from the
 * activity's files list. Each cell asks the activity's imageLoader to show its file through a file
 * URI, using the activity's display options. Cells are recycled through an ImageViewHolder stored
 * in the view tag. The holder is passed to the loading and progress listeners so they update that
 * cell's image and progress bar.
 */
package com.lanvedor.plus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.NorviLin.R;


public final class ImageGridAdapter extends BaseAdapter {
    public ImageGridAdapter(final ImageGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return this.activity.files.size();
    }

    @Override
    public final Object getItem(final int index) {
        // Items are not exposed through the adapter; callers must index activity.files by
        // position.
        return null;
    }

    @Override
    public final long getItemId(final int index) {
        return index;
    }

    @Override
    public final View getView(final int position, View convertViewX, final ViewGroup parent) {
        final String imageUri = "file://" + this.activity.files.get(position).getAbsolutePath();

        View convertView = convertViewX;

        ImageViewHolder holder;

        // A cell is inflated only when none is recycled. Recycled cells depend on the holder saved
        // in their tag, so the tag must be set on every inflation.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.grid_gallery_item, parent, false);
            holder = new ImageViewHolder();
            assert convertView != null;
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else holder = (ImageViewHolder) convertView.getTag();

        this.activity.imageLoader.displayImage(imageUri, holder.imageView, this.activity.imageOptions,
                new GridLoadingListener(this, holder),
                new GridProgressListener(this, holder));

        return convertView;
    }

    final ImageGridActivity activity;
}
