/*
 * Single-method callback that is handed a DrawNotifier.
 */
package com.NorviLin.m;

public interface DrawCallback {
    void onDrawn(DrawNotifier notifier);
}
