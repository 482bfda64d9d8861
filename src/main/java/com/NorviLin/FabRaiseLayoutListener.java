/*
 * Registered as a global layout listener on the snackbar's view, it waits for the first layout
 * that has a snackbar set. It then stops listening and animates the activity's fab up by the
 * snackbar's height.
 */
package com.NorviLin;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvedor.util.Preconditions;

/**
 * Raises the floating action button above the snackbar once the snackbar has been measured.
 */
final class FabRaiseLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final ConversationsFragment fragment;

    FabRaiseLayoutListener(ConversationsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout()
    {
        // The height is known only after layout; the listener is removed so the animation runs
        // once.
        if (FabRaiseLayoutListener.this.fragment.snackbar != null) {
            this.fragment.snackbar.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            FragmentActivity activity = this.fragment.getActivity();
            Preconditions.checkNotNull(activity);
            final View findViewById = activity.findViewById(R.id.fab);

            // Negative, so the button moves up by the full snackbar height.
            final float n = -this.fragment.snackbar.getView().getHeight();
            // Moves up over 250 ms on a fast-out, slow-in curve; a 48-pixel snackbar gives a
            // translationY of -48.
            findViewById.animate().translationY(n).setDuration(250L).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).start();
        }
    }
}
