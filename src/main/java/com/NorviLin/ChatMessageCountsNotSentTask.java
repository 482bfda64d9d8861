/*
 * Adds one to a jid's received count. Expired counts are flushed first, so the increment lands in
 * the current reporting period.
 */
package com.NorviLin;

final class ChatMessageCountsNotSentTask
implements Runnable
{
  private final ChatMessageCounts counts;
  private final String            jid;

  ChatMessageCountsNotSentTask
  (
    final ChatMessageCounts counts,
    final String            jid
  )
  {
    super();
    this.counts = counts;
    this.jid = jid;
  }

  @Override
  public final void run ()
  {
    final ChatMessageCounts counts = this.counts;
    final String jid = this.jid;
    counts.flushExpiredCounts();
    counts.recordCount (jid, false);
  }
}
