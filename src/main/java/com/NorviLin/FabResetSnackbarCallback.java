/*
 * On any snackbar dismissal, slides the fab back to its resting position and clears the fragment's
 * snackbar field, undoing what the raise listener did.
 */
package com.NorviLin;

import android.app.Activity;
import android.support.design.widget.Snackbar;

/**
 * Snackbar callback that slides the floating action button back down when the snackbar goes away.
 */
final class FabResetSnackbarCallback extends Snackbar.Callback {
    final ConversationsFragment fragment;
    final Activity activity;

    FabResetSnackbarCallback(ConversationsFragment fragment, Activity activity2)
    {
        super();
        this.fragment = fragment;
        this.activity = activity2;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        // Every way the snackbar leaves shares the same reset.
        b();
    }

    final void b() {
        // Translation 0 is the fab's laid-out position; the 200 ms drop is shorter than the 250 ms
        // raise.
        this.activity.findViewById(R.id.fab).animate().translationY(0L).setDuration(200L).start();
        // Clears the reference so later layout callbacks don't move the button again.
        FabResetSnackbarCallback.this.fragment.snackbar = null;
    }
}
