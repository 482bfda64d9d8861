/*
 * Shows a short toast through the given MessageWorker when run, using the message id captured at
 * construction.
 */
package com.NorviLin;

import android.widget.Toast;

/** Posted to the main looper to show one short message. */
public final class ShowMessageRunnable implements Runnable {
    private final MessageWorker worker;
    private final int messageId;

    public ShowMessageRunnable(MessageWorker worker, int messageId) {
        this.worker = worker;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        worker.showToast(messageId, Toast.LENGTH_SHORT);
    }
}
