/*
 * Sends clicks on the favorites icon to the picker's controller as a request for page 0. With no
 * controller set, the click does nothing.
 */
package com.NorviLin.gif_search;

import android.view.View;

// on click listener sets the view pager page
final class FavoritesClickListener implements View.OnClickListener {
  private final GifCategoryPicker container;

  @Override
  public final void onClick(View v) {
    if (container.listener != null) {
      container.listener.selectPage(0);
    }
  }

  FavoritesClickListener(GifCategoryPicker container) {
    this.container = container;
  }
}
