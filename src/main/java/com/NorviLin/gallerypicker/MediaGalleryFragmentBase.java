/*
 * Shows the items of a MediaSource in a four-column RecyclerView, with the grid empty until
 * onActivityCreated. That call builds the ImageLoader with a Handler on the main looper, then
 * calls reload, which replaces the source and refreshes the grid. Each bind tags the holder with
 * its item and starts a thumbnail load keyed by URI and cell size, and the callback drops results
 * for holders rebound in the meantime. Taps, long presses and the picked tint all go to the
 * PickerFragment from pickerProvider, which subclasses must set. onDestroy stops the loader and
 * releases the source.
 */
package com.NorviLin.gallerypicker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorviLin.cache.CacheProvider;

/**
 * A grid of the thumbnails of a MediaSource; what taps do is left to the PickerFragment that
 * pickerProvider hands out.
 */
public abstract class MediaGalleryFragmentBase extends Fragment {
    /** Stands for a thumbnail that could not be made. */
    public static final Bitmap MISSING_THUMBNAIL = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private static final int COLUMNS = 4;
    protected PickerFragmentProvider pickerProvider;
    protected MediaSource mediaSource;
    private ImageLoader imageLoader;
    /**
     * The adapter reads mediaSource and imageLoader on every call, so it can be created with the
     * fragment before either exists.
     */
    protected final RecyclerView.Adapter<ThumbnailHolder> adapter = new ThumbnailAdapter();

    public interface PickerFragmentProvider {
        PickerFragment getPickerFragment(boolean flag);
    }

    protected abstract MediaSource createMediaSource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(this.adapter);
        return grid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.imageLoader = new ImageLoader(CacheProvider.getInstance(), getContext().getContentResolver(), new Handler(Looper.getMainLooper()));
        reload();
    }

    /** Reads the source again. */
    public void reload() {
        if (this.mediaSource != null) {
            // The old source is released before its replacement is created.
            this.mediaSource.release();
        }
        this.mediaSource = createMediaSource();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.imageLoader.stop();
        if (this.mediaSource != null) {
            this.mediaSource.release();
            // Clearing the field makes getItemCount return 0 and stops the source from being
            // released twice.
            this.mediaSource = null;
        }
    }

    static final class ThumbnailHolder extends RecyclerView.ViewHolder {
        /**
         * The item this holder shows now; click handlers and load callbacks read it when they run.
         */
        ThumbnailSource item;

        ThumbnailHolder(ImageView view) {
            super(view);
        }
    }

    private final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
        @Override
        public int getItemCount() {
            return mediaSource == null ? 0 : mediaSource.getCount();
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Cells are a quarter of the screen width tall, so a 1080-pixel-wide screen gives
            // 270-pixel cells.
            int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ThumbnailHolder holder = new ThumbnailHolder(view);
            // The listeners read holder.item at tap time, not at creation, so a recycled view acts
            // on the item it now shows.
            view.setOnClickListener(v -> pickerProvider.getPickerFragment(false).onItemClicked(holder.item, v));
            view.setOnLongClickListener(v -> {
                pickerProvider.getPickerFragment(false).onItemLongClicked(holder.item);
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            ThumbnailSource item = mediaSource.getItem(position);
            ImageView view = (ImageView) holder.itemView;
            holder.item = item;
            // Clears the recycled view's old picture before the new load finishes.
            view.setImageDrawable(null);
            // Picked items get a translucent overlay (alpha 96 of 255), others none. The full
            // rebind after each toggle keeps it current.
            view.setColorFilter(pickerProvider.getPickerFragment(false).isItemPicked(item) ? Color.argb(96, 0, 137, 123) : Color.TRANSPARENT);
            int size = view.getLayoutParams().height;
            imageLoader.load(new ImageLoader.ImageSource() {
                @Override
                public Bitmap loadBitmap() {
                    Bitmap bitmap = item.getThumbnail(size);
                    // A shared sentinel stands in for null, so the loader always gets a bitmap and
                    // the callback can spot a failed thumbnail by identity.
                    return bitmap == null ? MISSING_THUMBNAIL : bitmap;
                }

                @Override
                public String getCacheKey() {
                    // The key includes the size, so the same item at another cell size is loaded
                    // separately.
                    return item.getUri() + "/" + size;
                }
            }, new ImageLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, boolean fromCache) {
                    // A result is dropped if the holder now shows another item; the sentinel
                    // leaves the cell empty.
                    if (holder.item == item && bitmap != MISSING_THUMBNAIL) {
                        view.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadStarted() {
                    view.setImageDrawable(null);
                }
            });
        }
    }
}
