/*
 * Starts or stops the spin of the image view's current animation. It does this only when that
 * animation is a SpinningRotateAnimation; any other animation, or none, is logged as an error.
 */
package com.NorviLin;

import android.view.animation.Animation;

import com.lanvedor.util.Log;
import com.lanvedor.util.SpinningRotateAnimation;

final class GdriveAnimationRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;
    private final boolean visible;

    GdriveAnimationRunnable(ConversationsFragment.GdriveViews fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        boolean isVisible = visible;
        Animation animation = gdriveViews.fragment.imageView.getAnimation();
        // instanceof is false for null, so a missing animation takes this branch too and is logged
        // as "null".
        if (!(animation instanceof SpinningRotateAnimation)) {
            StringBuilder message = new StringBuilder("conversations-gdrive-observer/set-message/unexpected-animation-class: ");
            Log.e(message.append(animation == null ? ((Object) ("null")) : ((Object) (animation.getClass()))).toString());
            return;
        }
        SpinningRotateAnimation spinAnimation = (SpinningRotateAnimation) animation;
        // A true flag stops the spin by clearing the spinning field, and a false flag starts it.
        if (isVisible) {
            spinAnimation.spinning = false;
            return;
        } else {
            spinAnimation.startSpinning();
            return;
        }
    }
}
