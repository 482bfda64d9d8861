package com.NorviLin.memory.a;

import android.app.Activity;

import com.lanvedor.util.Log;

import java.lang.ref.WeakReference;

public final class LeakFixer {
    /**
     * Never assigned in this class.
     */
    public static LeakFixer instance;

    /**
     * {@link Runnable} that logs the provided {@link Activity} if it is still
     * reachable when it runs.
     */
    public static final class ActivityLeakLogger implements Runnable {
        // Weak so this check does not keep the activity alive.
        private final WeakReference<Activity> activityRef;
        public ActivityLeakLogger(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public final void run() {
            // A null referent means the activity has already been collected, so there is nothing
            // to report.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Log.i("LeakFixer/Potential leak found, activity=" + activity.getClass().getName());
        }
    }
}
