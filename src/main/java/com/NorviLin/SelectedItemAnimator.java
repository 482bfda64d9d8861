/*
 * The default animator with add and remove set to 240 ms and change animations turned off, so an
 * updated row is rebound in place.
 */
package com.NorviLin;

import android.support.v7.widget.DefaultItemAnimator;

/** Picked contacts fade in and out of the strip at the picker's 240 ms pace; rebinding does not flash. */
final class SelectedItemAnimator extends DefaultItemAnimator {
    SelectedItemAnimator() {
        setAddDuration(240);
        setRemoveDuration(240);
        setSupportsChangeAnimations(false);
    }
}
