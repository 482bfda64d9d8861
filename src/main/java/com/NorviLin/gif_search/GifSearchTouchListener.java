/*
 * Hides the keyboard through the container's keyboard controller on any touch, and returns false
 * so the touched view still handles the event.
 */
package com.NorviLin.gif_search;

import android.view.MotionEvent;
import android.view.View;

final class GifSearchTouchListener implements View.OnTouchListener {
  private final GifSearchContainer container;

  GifSearchTouchListener(GifSearchContainer container) {
    this.container = container;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    container.keyboardController.hide();
    return false;
  }
}
