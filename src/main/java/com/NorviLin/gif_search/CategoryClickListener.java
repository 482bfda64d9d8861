/*
 * Forwards a click on a category row to the owning picker's controller as a page request. Clicks
 * are ignored while no controller has been set.
 */
package com.NorviLin.gif_search;

import android.view.View;

final class CategoryClickListener implements View.OnClickListener {
  private final GifCategoryPicker.CategoryHolder holder;
  private final int position;

  CategoryClickListener(GifCategoryPicker.CategoryHolder holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    GifCategoryPicker picker = holder.getPicker();
    if (picker.listener != null) {
      picker.listener.selectPage(position);
    }
  }
}
