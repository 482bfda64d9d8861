/*
 * Callbacks that receive the Observable that scrolled; onScrollChanged also gets an int and two
 * flags.
 */
package com.NorviLin.observablelistview;

public interface ScrollListener {
    public abstract void onScroll(Observable observable);
    public abstract void onScrollChanged(Observable observable, int i, boolean initial, boolean fromUser);
}
