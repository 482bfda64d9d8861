/*
 * Owns one background HandlerThread named Ranking, plus the AdRanker that tasks use. The instance
 * is created lazily with double-checked locking.
 */
package com.NorviLin.ranking;

import android.os.Handler;
import android.os.HandlerThread;

/** The ranking thread: RankingTasks posted to handler feed the contacts' ranking signals. */
public final class RankingHandler {
    private static volatile RankingHandler instance;
    public final Handler handler;
    final AdRanker ranker;

    private RankingHandler(AdRanker ranker) {
        HandlerThread thread = new HandlerThread("Ranking");
        // The thread must be started before getLooper, which then waits until the looper exists.
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.ranker = ranker;
    }

    public static RankingHandler getInstance() {
        if (instance == null) {
            synchronized (RankingHandler.class) {
                if (instance == null) {
                    instance = new RankingHandler(AdRanker.getInstance());
                }
            }
        }
        return instance;
    }
}
