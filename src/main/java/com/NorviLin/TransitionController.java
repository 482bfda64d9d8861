/*
 * Wraps an activity to track its shared-element transitions. register hooks the window's enter
 * transition and reports its end to a Listener. onBackPressed and onFinish set inTransition before
 * the screen leaves. Callers read the public inTransition flag to hold back changes. register
 * reads the window's transition at the moment it is called.
 */
package com.NorviLin;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.transition.Transition;

/**
 * Runs a media screen's shared-element enter and return transitions; inTransition holds while one
 * plays (or the screen is leaving), so chrome changes wait.
 */
public final class TransitionController {
    /**
     * Shared-element window transitions exist only from Lollipop. On older devices register
     * reports the end at once.
     */
    public static final boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public interface Listener {
        void onTransitionEnd();
    }

    private final Activity activity;
    public boolean inTransition;

    private TransitionController(Activity activity) {
        this.activity = activity;
    }

    public static TransitionController create(Activity activity) {
        return new TransitionController(activity);
    }

    /** Tells listener when the enter transition has ended, at once when the window has none. */
    public void register(final Listener listener) {
        Transition enter = enabled ? activity.getWindow().getSharedElementEnterTransition() : null;
        if (enter == null) {
            listener.onTransitionEnd();
            return;
        }
        enter.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself, so a later run of the same transition object does
                // not call the Listener again.
                transition.removeListener(this);
                inTransition = false;
                listener.onTransitionEnd();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                // A cancelled transition is treated as ended, so the Listener is always told and
                // inTransition is cleared either way.
                onTransitionEnd(transition);
            }

            @Override
            public void onTransitionStart(Transition transition) {
                inTransition = true;
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    public void onBackPressed() {
        inTransition = true;
        // finishAfterTransition plays the return transition where the platform has one and
        // otherwise just finishes. inTransition stays true because the screen is leaving.
        ActivityCompat.finishAfterTransition(activity);
    }

    public void onFinish() {
        inTransition = true;
    }
}
