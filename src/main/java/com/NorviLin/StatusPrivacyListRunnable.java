/*
 * Runnable that stores a status privacy list of the given type locally and then queues a job to
 * send the same type, list and id, so the local store is updated before the job exists.
 */
package com.NorviLin;

import com.NorviLin.jobqueue.job.SendStatusPrivacyListJob;

import java.util.ArrayList;

final class StatusPrivacyListRunnable implements Runnable {

    private final int type;

    private final ArrayList list;

    private final String id;

    private final WebActionHandler owner;

    StatusPrivacyListRunnable(WebActionHandler owner, int type, ArrayList list, String id) {
        super();
        this.owner = owner;
        this.type = type;
        this.list = list;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        handler.statusPrivacy.setList(this.type, this.list);
        handler.jobManager.addJob(new SendStatusPrivacyListJob(this.type, this.list, this.id));
    }
}
