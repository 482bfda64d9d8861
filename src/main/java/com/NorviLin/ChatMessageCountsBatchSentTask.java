/*
 * Records one sent message for each jid in the list. Expired counts are flushed first, so the new
 * counts fall into the current period rather than one about to be cleared.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

import java.util.List;

public final class ChatMessageCountsBatchSentTask
implements Runnable
{
  private final ChatMessageCounts counts;
  private final List              jids;

  public ChatMessageCountsBatchSentTask
  (
    final ChatMessageCounts counts,
    final List              jids
  )
  {
    super();
    this.counts = counts;
    this.jids = jids;
  }

  @Override
  public final void run ()
  {
    final ChatMessageCounts counts = this.counts;
    final List jids = this.jids;
    Log.i ("ChatMessageCounts/recordMessageSent jids:" + jids);
    counts.flushExpiredCounts();
    // Every element must be a String, because the cast to List<String> is unchecked.
    for (final String s : (List<String>) jids) counts.recordCount (s, true);
  }
}
