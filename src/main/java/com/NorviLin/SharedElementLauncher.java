/*
 * Starts an activity with a shared-element scene transition from a single view.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.NorviLin.core.locale.StringResources;

/** Starts a screen whose view named transitionName grows out of the given view. */
public final class SharedElementLauncher {
    private SharedElementLauncher() {
    }

    public static void launch(Activity activity, StringResources strings, Intent intent, View view, String transitionName) {
        // The name is set on the view before the options are built, because
        // makeSceneTransitionAnimation pairs the view with that name; the started screen's view
        // must carry the same name.
        ViewCompat.setTransitionName(view, transitionName);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, transitionName);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
