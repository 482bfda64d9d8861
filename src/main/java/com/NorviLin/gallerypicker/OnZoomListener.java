/*
 * Callback with one flag: true when zoomed in, false when back out.
 */
package com.NorviLin.gallerypicker;

/** Hears a picture being zoomed in or back out. */
public interface OnZoomListener {
    void onZoomChanged(boolean zoomed);
}
