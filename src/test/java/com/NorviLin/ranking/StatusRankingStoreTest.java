/*
 * Runs a received message through RankingHandler and checks that StatusRankingStore keeps the
 * sender's resulting ranking. It then checks that the ranking survives a backup, clear and restore
 * cycle. The task is posted to the handler's own handler, so the test polls loadRanking before
 * asserting.
 */
package com.NorviLin.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.NorviLin.SingletonReset;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.crypto.BackupCrypto;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.JidStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusRankingStoreTest {
    @Test
    public void aReceivedMessagesRankingIsKeptAndComesBackFromTheEncryptedBackup() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SingletonReset.reset(StatusRankingStore.class, AdRanker.class, RankingHandler.class, JidStore.class, DatabaseLocks.class, MediaStorage.class);
        // the recovery token the server accepted for this account keys the backup
        BackupCrypto.storeRecoveryToken(AppComponent.instance.context, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "15550100001@" + JidUtils.USER_SERVER);
        Jid peer = JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER);
        RankingHandler ranking = RankingHandler.getInstance();
        ranking.handler.post(new RankingTask(ranking, new IncomingMessage(new Message2.MessageKey(peer, false, "m1"), 1000L)));
        // Polls every 10 ms, at most 300 times, until the posted RankingTask has stored a ranking
        // for the peer.
        for (int i = 0; i < 300 && StatusRankingStore.getInstance().loadRanking(peer, 0) == null; i++) {
            Thread.sleep(10);
        }
        StatusRankingStore store = StatusRankingStore.getInstance();
        // A single message at time 1000 leaves decay7 at exactly 1.0.
        assertEquals(1.0, store.loadRanking(peer, 0).decay7, 0.0);
        assertTrue(store.backup());

        // After clear the peer has no ranking, so any value seen after restore must come from the
        // backup.
        store.clear();
        assertNull(store.loadRanking(peer, 0));
        store.restore();
        // Resetting after restore means the ranking below is read by a fresh store instance.
        SingletonReset.reset(StatusRankingStore.class);
        Ranking restored = StatusRankingStore.getInstance().loadRanking(peer, 0);
        // The restored entry keeps the message time 1000 and a decay84 of 1.0.
        assertEquals(1000L, restored.lastUpdate);
        assertEquals(1.0, restored.decay84, 0.0);
    }
}
