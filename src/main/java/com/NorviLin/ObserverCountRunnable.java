package com.NorviLin;

final class ObserverCountRunnable implements Runnable {
    private final MediaView$CursorPageSource$1 observer;

    ObserverCountRunnable(MediaView$CursorPageSource$1 observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
      MediaView$CursorPageSource$1 observer = this.observer;
      // Both counts are cached before the adapter is notified, so getCount sees the new sizes when
      // the pager rebuilds.
      observer.this$1.firstCount = observer.this$1.firstCursor.getCount();
      observer.this$1.secondCount = observer.this$1.secondCursor.getCount();
      observer.this$1.this$0.pagerAdapter.notifyDataSetChanged();
   }
}
