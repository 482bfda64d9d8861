/*
 * Refreshes the page source's cached counts from both cursors, then tells the pager adapter to
 * re-query, so the counts are updated before pages are repositioned.
 */
package com.NorviLin;

final class ObserverCountRunnable implements Runnable {
    private final MediaPageStoreListener observer;

    ObserverCountRunnable(MediaPageStoreListener observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
      MediaPageStoreListener observer = this.observer;
      observer.pageSource.firstCount = observer.pageSource.firstCursor.getCount();
      observer.pageSource.secondCount = observer.pageSource.secondCursor.getCount();
      observer.pageSource.mediaView.pagerAdapter.notifyDataSetChanged();
   }
}
