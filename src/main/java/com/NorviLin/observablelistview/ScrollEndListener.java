/*
 * Single-method callback for the end of a scroll.
 */
package com.NorviLin.observablelistview;

/** Told when a scroll has come to rest. */
public interface ScrollEndListener {
    void onScrollEnded();
}
