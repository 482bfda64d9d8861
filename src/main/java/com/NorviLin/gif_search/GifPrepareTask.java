package com.NorviLin.gif_search;

/**
 * Delayed step that starts an asynchronous prepare for the holder's player.
 */
final class GifPrepareTask implements Runnable {
  private final GifMessagePreviewHolder holder;

  GifPrepareTask(GifMessagePreviewHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void run() {
    final GifMessagePreviewHolder holder = this.holder;

    // canceled, do nothing
    if (!holder.pendingPrepare) {
      return;
    }

    // prepare unless paused or the player is gone
    if (!holder.paused && holder.player != null) {
      holder.player.prepareAsync();
      // The flag is cleared only after prepareAsync, so a paused holder keeps its request pending.
      holder.pendingPrepare = false;
    }
  }
}
