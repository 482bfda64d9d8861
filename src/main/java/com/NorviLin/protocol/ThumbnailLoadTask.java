/*
 * Runnable that ThumbnailLoader.loadThumbnailAsync posts to its handler. It loads one thumbnail
 * synchronously, then runs the callback on that same handler thread, so callers that need the UI
 * thread must switch to it themselves.
 */
package com.NorviLin.protocol;

final class ThumbnailLoadTask implements Runnable
{
    private final Runnable callback;
    private final ThumbnailLoader loader;
    private final Thumbnail thumbnail;
    
    ThumbnailLoadTask(final ThumbnailLoader loader, final Thumbnail thumbnail, final Runnable callback) {
        this.loader = loader;
        this.thumbnail = thumbnail;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        final ThumbnailLoader loader = this.loader;
        final Thumbnail thumbnail = this.thumbnail;
        final Runnable callback = this.callback;
        loader.loadThumbnail(thumbnail);
        callback.run();
    }
}
