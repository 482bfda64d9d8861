/*
 * Callback interface with one method, which receives the chosen GifItem.
 */
package com.NorviLin.gif_search;

public interface GifSelectionListener {
  void onGifSelected(GifItem gif);
}
