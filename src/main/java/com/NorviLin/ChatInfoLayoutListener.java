/*
 * Sets a view's bottom padding so the chat info content fills at least the screen height in
 * portrait. On each global layout it estimates the content height from the header, the adapter
 * rows, the footer and the media card, then pads the remainder. In landscape it removes the
 * padding.
 */
package com.NorviLin;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;

final class ChatInfoLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener
{
  private final ChatInfoLayout layout;
  private final View          headerView;
  private final Adapter       adapter;
  private final View          footerView;
  private final View          paddedView;

  ChatInfoLayoutListener
  (
    final ChatInfoLayout layout,
    final View           headerView,
    final Adapter        adapter,
    final View           footerView,
    final View           paddedView
  )
  {
    super();
    this.layout = layout;
    this.headerView = headerView;
    this.adapter = adapter;
    this.footerView = footerView;
    this.paddedView = paddedView;
  }

  @Override
  public final void onGlobalLayout ()
  {
    final ChatInfoLayout layout = this.layout;
    final View headerView = this.headerView;
    final Adapter adapter = this.adapter;
    final View footerView = this.footerView;
    final View paddedView = this.paddedView;

    // Skipped while the list still has a layout pending, since the measured sizes would be stale.
    if (!layout.list.isLayoutRequested())
    {

      if (layout.getHeight() < layout.getWidth())
      {
        if (paddedView.getPaddingBottom() != 0) paddedView.setPadding (0, 0, 0, 0);
        return;
      }

      // Every adapter row is counted at this fixed height, and the media card at nine-sixteenths
      // of its width.
      final int dimensionPixelSize =
        layout.getResources().getDimensionPixelSize (R.dimen.small_list_row_height);

      // Height taken by the content; the rest of the screen is filled with bottom padding
      final int contentHeight = headerView.getMeasuredHeight() - layout.getMeasuredWidth() +
        (adapter.getCount() * dimensionPixelSize) + footerView.getMeasuredHeight() +
        (int) (0.5625f * layout.mediaCard.getMeasuredWidth());

      // Example: a measured height of 1600 with content of 1200 gives card_v_padding2 plus 400.
      // Content taller than the layout gives card_v_padding2 alone.
      final int bottomPadding =
        layout.getResources().getDimensionPixelSize (R.dimen.card_v_padding2) +
        Math.max (layout.getMeasuredHeight() - contentHeight, 0);

      // Set only when the value differs, so an unchanged value does not request a further layout
      // pass.
      if (paddedView.getPaddingBottom() != bottomPadding) paddedView.setPadding (0, 0, 0, bottomPadding);
    }
  }
}
