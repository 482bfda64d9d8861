/*
 * Hands a loaded thumbnail bitmap to the image view that requested it, wrapped in a
 * ThumbnailDrawable, but only while the loader is not cancelled and the media view is not
 * finishing.
 */
package com.NorviLin;

import android.graphics.Bitmap;

final class BitmapLoadRunnable implements Runnable {
    private final MediaView.ThumbnailLoader target;
    private final MediaView.ThumbnailLoader.Request holder;
    private final Bitmap bitmap;

    BitmapLoadRunnable(MediaView.ThumbnailLoader target, MediaView.ThumbnailLoader.Request holder, Bitmap bitmap) {
        this.target = target;
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        MediaView.ThumbnailLoader loader = this.target;
        MediaView.ThumbnailLoader.Request request = this.holder;
        Bitmap bitmap = this.bitmap;
        if(!loader.cancelled && !loader.mediaView.isFinishing()) {
            request.imageView.setThumbnail(new MediaView.ThumbnailDrawable(request.item, loader.mediaView.getResources(), bitmap));
            // When the thumbnail belongs to the item currently shown, the postponed enter
            // transition is started so it runs with the image in place.
            if(loader.mediaView.currentItem != null && request.item.key.equals(loader.mediaView.currentItem.key)) {
                android.support.v4.app.ActivityCompat.startPostponedEnterTransition(loader.mediaView);
            }

        }
    }
}
