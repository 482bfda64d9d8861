/*
 * Adds one to a jid's sent count. A day-old period is flushed first, so the increment is neither
 * reported with the previous day's counts nor cleared along with them.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

public final class ChatMessageCountsSentTask
implements Runnable
{
  private final ChatMessageCounts counts;
  private final String            jid;

  public ChatMessageCountsSentTask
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
    Log.i ("ChatMessageCounts/recordMessageSent jid:" + jid);
    counts.flushExpiredCounts();
    counts.recordCount (jid, true);
  }
}
