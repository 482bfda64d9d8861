// Stand-in for the shrunk support-library name a_2 (= real ActivityCompat), handing on to the real 28.0.0 class.
package android.support.v4.app;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    /** startPostponedEnterTransition */
    public static void e(Activity activity) {
        ActivityCompat.startPostponedEnterTransition(activity);
    }
}
