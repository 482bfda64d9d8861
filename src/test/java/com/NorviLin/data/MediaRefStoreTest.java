/*
 * Checks that when MediaRefStore.releaseRef refuses a release with an IllegalStateException, the
 * shared database write lock can still be taken and the stored count is unchanged. Resetting the
 * three singletons first gives the test a fresh lock object, fresh statements and a fresh store.
 */
package com.NorviLin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.NorviLin.SingletonReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.ReentrantReadWriteLock;

@RunWith(RobolectricTestRunner.class)
public class MediaRefStoreTest {
    @Test
    public void refusedReleaseLeavesTheDatabaseLockFree() throws Exception {
        SingletonReset.reset(DatabaseLocks.class, MessageStatements.class, MediaRefStore.class);
        MediaRefStore refs = MediaRefStore.getInstance();
        refs.setRefCount("/media/a.jpg", 2);
        try {
            // A negative count must throw before anything is written.
            refs.releaseRef("/media/a.jpg", -1);
            fail("a negative count is refused");
        } catch (IllegalStateException expected) {
        }

        ReentrantReadWriteLock.WriteLock writeLock = DatabaseLocks.getInstance().lock.writeLock();
        // tryLock returns at once instead of blocking, and the unlock below frees the lock again
        // before the store is used.
        assertTrue(writeLock.tryLock());
        writeLock.unlock();
        // The count 2 set above, minus 1, gives 1, which shows that the refused call changed
        // nothing.
        assertEquals(1, refs.releaseRef("/media/a.jpg", 1));
    }
}
