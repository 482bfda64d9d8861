/*
 * A Runnable that reapplies sticky immersive mode to its CustomizedListView unless the activity is
 * finishing.
 */
package com.lanvedor.plus;

/** Hides the system bars again (sticky immersive mode). */
final class ImmersiveModeRunnable implements Runnable {
    final CustomizedListView activity;

    ImmersiveModeRunnable(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped for a finishing activity, whose window may be going away.
        if (!activity.isFinishing()) {
            CustomizedListView.setImmersiveStickyMode(activity);
        }
    }
}
