/*
 * Checks that a sync result applied through ContactSyncResultUpdater is written to storage and can
 * still be read after the contact store is reopened. The test resets the store, the config and
 * each sync store and updater the apply step uses, and registers ContactProvider. It applies one
 * user result with a status, then closes the database and resets ContactStore, so the final lookup
 * must read the row back rather than return the object held in memory.
 */
package com.NorviLin.contact.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.SyncFlags;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncResultUpdaterTest {
    @Test
    public void contactIsFoundByJidWithTheAppliedSyncResult() throws Exception {
        // Every singleton the apply step reaches is reset, so none carries state from an earlier
        // test.
        SingletonReset.reset(ContactStore.class, AppConfig2.class, ContactSyncResultUpdater.class, StatusSyncStore.class, BusinessSyncStore.class,
                ContactSyncStore.class, IdentitySyncUpdater.class, SidelistSyncStore.class, StatusSyncUpdater.class);
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        Jid jid = JidResolver.getInstance().resolve("15550100005@" + JidUtils.USER_SERVER);
        ChatEntry2 chat = ContactStore.getInstance().getContact(jid);
        // The flags name which parts of the result get written. With both the user flag and the
        // status flag true, the test expects the registered state and the status text and
        // timestamp to be stored.
        SyncFlags flags = new SyncFlags();
        flags.whatsAppUser = new SyncFlags.Flag(true);
        flags.status = new SyncFlags.Flag(true);
        SyncUserResult result = new SyncUserResult(jid, 1);
        result.statusType = 1;
        result.statusText = "Climbing";
        result.statusTimestamp = 1000L;

        ContactSyncResultUpdater.getInstance().applyUserUpdate(result, flags, chat);

        // Closing the database and resetting ContactStore drops any cached entry, so findContact
        // below has to read from storage.
        ContactStore.getInstance().contactDb.close();
        SingletonReset.reset(ContactStore.class);
        ChatEntry2 found = ContactStore.getInstance().findContact(jid);
        assertTrue(found.registered);
        assertEquals("Climbing", found.statusText);
        assertEquals(1000L, found.statusTimestamp);
    }
}
