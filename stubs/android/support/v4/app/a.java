// Stand-in for the shrunk support-library name a (= real ActivityCompat), handing on to the real 28.0.0 class.
package android.support.v4.app;

import android.app.Activity;

public final class a {
    private a() {
    }

    /** invalidateOptionsMenu */
    public static boolean a(Activity activity) {
        return ActivityCompat.invalidateOptionsMenu(activity);
    }
}
