/*
 * A Runnable that adds one signal of kind 0 and value 1.0, at the message's timestamp, for the
 * sender of an incoming message, through the handler's AdRanker.
 */
package com.NorviLin.ranking;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.IncomingMessage;

/** Counts a received message as ranking signal 0 of its sender (the participant in a group). */
public final class RankingTask implements Runnable {
    private final RankingHandler rankingHandler;
    private final IncomingMessage message;

    public RankingTask(RankingHandler rankingHandler, IncomingMessage message) {
        this.rankingHandler = rankingHandler;
        this.message = message;
    }

    @Override
    public void run() {
        // A user jid as remote jid is the sender itself. Otherwise the remote resource is
        // resolved; that may give null, and then no signal is added.
        Jid sender = JidUtils.isUserJid(message.remoteJid) ? message.remoteJid : JidResolver.getInstance().resolve(message.remoteResource);
        if (sender != null) {
            rankingHandler.ranker.addSignal(sender, 0, 1.0, message.timestamp);
        }
    }
}
