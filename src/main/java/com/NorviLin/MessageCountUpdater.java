/*
 * Runnable that, when run, records one count for jid through counts.recordCount with false as its
 * second argument.
 */
package com.NorviLin;

/** Counts one received message of jid for the daily chat counts. */
final class MessageCountUpdater implements Runnable {
    private final ChatMessageCounts counts;
    private final String jid;

    MessageCountUpdater(ChatMessageCounts counts, String jid) {
        this.counts = counts;
        this.jid = jid;
    }

    @Override
    public void run() {
        counts.recordCount(jid, false);
    }
}
