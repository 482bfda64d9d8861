/*
 * Checks when the next status expires: at zero it reloads the list, and when it is later it
 * reposts itself to run again then.
 */
package com.NorviLin;

final class StatusesRefreshRunnable
implements Runnable {
    private final StatusesFragment fragment;

    StatusesRefreshRunnable(StatusesFragment statusesFragment) {
        this.fragment = statusesFragment;
    }

    @Override
    public final void run() {
        long delay = this.fragment.statusStore.getNextExpiryDelay();
        if (delay == 0L) {
            this.fragment.statusesLoader.reload(false);
        } else if (delay > 0L) {
            // The extra second pushes the next check past the expiry time. A negative delay
            // schedules nothing.
            this.fragment.handler.postDelayed(this.fragment.refreshRunnable, 1000L + delay);
        }
    }
}
