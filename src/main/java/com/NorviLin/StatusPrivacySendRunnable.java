/*
 * Resets the status privacy setting to mode 0 with no list, stores that locally and queues a job
 * that sends the same values.
 */
package com.NorviLin;

import com.NorviLin.jobqueue.job.SendStatusPrivacyListJob;

final class StatusPrivacySendRunnable
implements Runnable {
    private final StatusPrivacyActivity activity;

    StatusPrivacySendRunnable(StatusPrivacyActivity statusPrivacyActivity) {
        this.activity = statusPrivacyActivity;
    }

    @Override
    public final void run() {
        StatusPrivacyActivity activity = this.activity;
        // The local store is updated before the job is queued, so both hold mode 0 with no list.
        activity.statusPrivacyStore.update_status_privacy(0, null);
        activity.jobManager.addJob(new SendStatusPrivacyListJob(0, null, null));
    }
}
