/*
 * Stores one live and one long-expired status ad, runs deleteOldAds, and checks that only the
 * expired one is removed. The live ad's actor is read back too, so the store must keep the ad's
 * nested parts along with it.
 */
package com.NorviLin.ads;

import static org.junit.Assert.assertEquals;

import com.NorviLin.SingletonReset;
import com.NorviLin.core.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusAdManagerTest {
    @Test
    public void storedAdIsKeptUntilAnHourPastItsExpiryThenDeleted() throws Exception {
        SingletonReset.reset(StatusAdManager.class, AdStore.class, AdPreferences.class, StatusAdLogger.class);
        StatusAdManager manager = StatusAdManager.getInstance();
        long now = Clock.getInstance().now();
        // Expires 600000 ms (10 min) from now, so it is kept.
        manager.adDatabase.saveAd(ad("fresh", now + 600000L));
        // Expired 3700000 ms ago, 61 min 40 s, just past the hour the ad is kept after its expiry,
        // so it is deleted.
        manager.adDatabase.saveAd(ad("old", now - 3700000L));
        // Both are unseen before the sweep, so the later count of 1 comes from deleteOldAds alone.
        assertEquals(2, manager.adDatabase.getUnseenAds().size());

        manager.deleteOldAds();

        List<StatusAd> left = manager.adDatabase.getUnseenAds();
        assertEquals(1, left.size());
        assertEquals("fresh", left.get(0).trackingToken);
        assertEquals("Shop", left.get(0).actor.name);
    }

    /**
     * Both ads share the actor "Shop"; only the token differs, and it also names the media id and
     * URL.
     */
    private static StatusAd ad(String token, long expiry) {
        AdActor actor = new AdActor("fb1", "Shop", null, "http://127.0.0.1/p.jpg", "image/jpeg", "fb://page/1", "http://127.0.0.1/page", null, null);
        return new ProfileAd(token, 2, expiry, "Visit", "caption", actor,
                new StatusAd.StatusAdMedia(1, "m-" + token, "image/jpeg", "http://127.0.0.1/" + token + ".jpg", 10L));
    }
}
