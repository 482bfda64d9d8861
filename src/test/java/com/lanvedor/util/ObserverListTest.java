/*
 * Shows that SyncListenerBroadcaster's four registration methods all feed one set of observers.
 * Registering the same listener through each of them still gives a single onStart per notifyOpen.
 * After removeListener alone, a later notifyOpen reaches no one, so no other alias keeps a second
 * copy of the listener.
 */
package com.lanvedor.util;

import static org.junit.Assert.assertEquals;

import com.NorviLin.contact.sync.SyncListenerBroadcaster;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverListTest {
    @Test
    public void aliasRegistrationsAddOneObserverAndAnyAliasRemovesIt() {
        SyncListenerBroadcaster broadcaster = new SyncListenerBroadcaster();
        AtomicInteger starts = new AtomicInteger();
        SyncListenerBroadcaster.SyncListener listener = new SyncListenerBroadcaster.SyncListener() {
            @Override
            public void onStart() {
                starts.incrementAndGet();
            }
        };
        broadcaster.register(listener);
        broadcaster.addListener(listener);
        broadcaster.registerObserver(listener);
        broadcaster.registerListener(listener);
        broadcaster.notifyOpen();
        // One start, not four, so registering the same listener again under another alias is
        // expected to add nothing.
        assertEquals(1, starts.get());

        broadcaster.removeListener(listener);
        broadcaster.notifyOpen();
        // The count stays at 1, so removeListener took out the registration made through every
        // alias.
        assertEquals(1, starts.get());
    }
}
