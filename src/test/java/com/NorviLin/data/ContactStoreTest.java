/*
 * Checks ContactStore against the content provider it writes through, and against the account's
 * own entry. The first test saves a contact, sets its registration column through the provider's
 * resolver, then closes and resets the store so the lookup must read both changes back. The second
 * test sets the account's number in AbTestConfig and expects the matching jid to return
 * AppConfig2's self entry.
 */
package com.NorviLin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactStoreTest {
    @Test
    public void contactIsFoundByJidWithWhatSyncWroteThroughTheProvider() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class);
        // Registers ContactProvider under its authority, so resolver calls from the store and from
        // this test reach it.
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        Jid jid = JidResolver.getInstance().resolve("15550100003@" + JidUtils.USER_SERVER);
        ContactStore store = ContactStore.getInstance();
        // The name is set on the entry that getContact returns, and update saves it.
        ChatEntry2 entry = store.getContact(jid);
        entry.displayName = "Sam";
        store.update(entry);

        ContentValues values = new ContentValues(1);
        values.put("is_whatsapp_user", true);
        // Exactly one row matches the jid, so update stored the contact where the provider can
        // find it.
        assertEquals(1, store.contactDb.resolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{jid.raw}));

        store.contactDb.close();
        // Closing the database and resetting the store drops the cached entry, so findContact
        // builds a new object from storage.
        SingletonReset.reset(ContactStore.class);
        ChatEntry2 found = ContactStore.getInstance().findContact(jid);
        assertNotSame(entry, found);
        assertEquals("Sam", found.displayName);
        // registered reflects the column set through the provider, not anything set on the entry
        // in memory.
        assertTrue(found.registered);
    }

    @Test
    public void ownJidGivesTheAccountEntry() throws Exception {
        SingletonReset.reset(ContactStore.class, AppConfig2.class, AbTestConfig.class);
        // The "cc" value 1 followed by the "ph" value 5550100001 gives 15550100001, the user part
        // of the jid below.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Jid me = JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER);

        // The account's own jid returns the very same self object, not a copy.
        assertSame(AppConfig2.getInstance().getSelf(), ContactStore.getInstance().getContact(me));
    }
}
