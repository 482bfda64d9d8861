/*
 * Runnable that deletes one job's rows through MessageStore and reports progress to a
 * ProgressListener.
 */
package com.NorviLin.data;

/**
 * Carries out one deleted-chat job: its rows in batches, or in one pass when the batches stall.
 */
final class ChatDeletionTask implements Runnable {
    private final MessageStore messageStore;
    private final ChatDeletionManager.DeletionJob job;
    private final ProgressListener progress;

    ChatDeletionTask(MessageStore messageStore, ChatDeletionManager.DeletionJob job, ProgressListener progress) {
        this.messageStore = messageStore;
        this.job = job;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The one-pass fallback runs only when batching returns false and the listener has not
        // been cancelled, so a cancelled job is left as it stands.
        if (!this.messageStore.deleteMessagesInBatches(this.job, this.progress) && !this.progress.isCancelled()) {
            this.messageStore.deleteMessagesFallback(this.job);
        }
    }

    /**
     * Callbacks for batching: start, the running count of deleted rows, and finish. run also
     * checks isCancelled before it falls back.
     */
    interface ProgressListener {
        void onStart();

        void onProgress(int deleted);

        void onFinish();

        boolean isCancelled();
    }
}
