/*
 * Exercises map clustering on the live location screen. The helper share registers one participant
 * with LiveLocationManager for a group chat, with the share ending a given number of milliseconds
 * after Clock's now. The test then starts LiveLocationActivity for that chat, drains the main
 * looper, and reads the clusters and markers the map built.
 */
package com.NorviLin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.a.Cluster;
import com.NorviLin.protocol.LocatedMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveLocationActivityTest {
    /**
     * Each call resolves a user JID and feeds LiveLocationManager. The returned message is what
     * the test later looks up in the clusters' participant lists.
     */
    private static LocatedMessage share(Jid chat, String user, double lat, double lng, long untilFromNow) {
        long now = Clock.getInstance().now();
        LocatedMessage message = new LocatedMessage(JidResolver.getInstance().resolve(user + "@" + JidUtils.USER_SERVER));
        message.latitude = lat;
        message.longitude = lng;
        message.timestamp = now;
        LiveLocationManager.getInstance().updateParticipant(chat, message, now + untilFromNow);
        return message;
    }

    @Test
    public void mapClustersTheParticipantsWhoShareNow() throws Exception {
        // Resetting these singletons first keeps participants and configuration from other tests
        // off the map.
        SingletonReset.reset(LiveLocationManager.class, ContactStore.class, AppConfig2.class);
        Jid chat = JidResolver.getInstance().resolve("15550100001-1500000000@g.us");
        LocatedMessage a = share(chat, "15550100002", 48.8566, 2.3522, 600000L);
        LocatedMessage b = share(chat, "15550100003", 48.8567, 2.3523, 600000L);
        LocatedMessage far = share(chat, "15550100004", 48.8650, 2.3700, 600000L);
        // This share ended 1000 ms before now. Although it sits next to a and b, neither cluster
        // is expected to include it, so the pair has exactly two members.
        share(chat, "15550100005", 48.8566, 2.3524, -1000L);

        LiveLocationActivity activity = Robolectric.buildActivity(LiveLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveLocationActivity.class).putExtra("jid", chat.raw)).setup().get();
        // Idling the main looper lets work queued during setup finish before the clusters are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<List<LocatedMessage>> members = new ArrayList<>();
        for (Cluster cluster : activity.map.clusters) {
            members.add(cluster.participants);
        }
        assertEquals(2, members.size());
        assertEquals(2, activity.map.markers.size());
        // Cluster order is not fixed, so the two-member cluster is chosen by size.
        List<LocatedMessage> pair = members.get(0).size() == 2 ? members.get(0) : members.get(1);
        assertEquals(2, pair.size());
        assertTrue(pair.contains(a) && pair.contains(b));
        assertTrue(members.contains(Collections.singletonList(far)));
    }
}
