/*
 * Checks ChatEntry2's rules through its public fields and helpers. They cover what kind of chat a
 * jid names, when a push name is shown, how business and verified state follow from the profile
 * and verified level, and how list events add, replace and remove entries. Entries are built from
 * resolved jids, and the tests set fields directly to move from one case to the next.
 */
package com.NorviLin.data;

import com.NorviLin.jid.JidUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.NorviLin.jid.JidResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatEntry2Test {
    /**
     * The raw string is resolved through JidResolver, so two entries built from the same string
     * hold the same jid and match each other in the list helpers.
     */
    private static ChatEntry2 entry(String jid) {
        return new ChatEntry2(JidResolver.getInstance().resolve(jid));
    }

    @Test
    public void groupsAndUnsavedUsers() {
        // A group entry is neither a broadcast nor shows a push name.
        ChatEntry2 group = entry("911111111111-1500000000@g.us");
        ChatEntry2 user = entry("912222222222@" + JidUtils.USER_SERVER);
        assertTrue(group.isGroup() && !group.isBroadcast() && !group.isPushNameShown());
        assertTrue(entry("1500000000@broadcast").isBroadcast());
        assertFalse(user.isGroup());
        // With no contactId the user counts as not in the address book, so a push name may be
        // shown.
        assertTrue("not in the address book", user.canShowPushName());
        // Setting a contact id turns push-name display off for this user.
        user.contactId = 7L;
        assertFalse(user.isPushNameShown());
        // rawJid keeps the full string, server part included.
        assertEquals("912222222222@" + JidUtils.USER_SERVER, user.rawJid);
    }

    @Test
    public void businessAndVerifiedRules() {
        ChatEntry2 contact = entry("913333333333@" + JidUtils.USER_SERVER);
        assertFalse(contact.isBusiness() || contact.hasVerifiedName() || contact.isVerified());
        // A business profile alone makes the contact a business, but gives it no verified name.
        contact.businessProfile = new ChatEntry2.BusinessProfile("biz1");
        assertTrue(contact.isBusiness());
        assertFalse(contact.hasVerifiedName() || contact.hasVerifiedBusinessName());
        contact.verifiedName = "Shop";
        // A verified name at level 2 makes hasVerifiedName true, but isVerified and
        // hasVerifiedBusinessName stay false.
        contact.verifiedLevel = 2;
        assertTrue(contact.hasVerifiedName());
        assertFalse("a standard name is not verified", contact.isVerified() || contact.hasVerifiedBusinessName());
        // At VERIFIED_LEVEL_HIGH, isVerified and hasVerifiedBusinessName both become true.
        contact.verifiedLevel = ChatEntry2.VERIFIED_LEVEL_HIGH;
        assertTrue(contact.isVerified() && contact.hasVerifiedBusinessName());
    }

    @Test
    public void listChangesMatchByJid() {
        List<ChatEntry2> list = new ArrayList<>();
        ChatEntry2 bob = entry("914444444444@" + JidUtils.USER_SERVER);
        // applyChange returns true when the list changed. Adding the same jid again returns false
        // and leaves one entry.
        assertTrue(ChatEntry2.applyChange(list, new ChatEntry2.AddEvent(bob)));
        assertFalse("already listed", ChatEntry2.applyChange(list, new ChatEntry2.AddEvent(bob)));
        bob.selected = true;
        // A different object for the same jid, standing in for a refreshed copy.
        ChatEntry2 fresh = entry("914444444444@" + JidUtils.USER_SERVER);
        // The update finds the listed entry by jid, puts the fresh object in its place and copies
        // the selected flag over from the old one.
        assertTrue(ChatEntry2.applyEntryUpdate(list, new ChatEntry2.EntryUpdate(fresh)));
        assertSame(fresh, list.get(0));
        assertTrue("selection kept", fresh.selected);
        // No listed entry has this jid, so the details update changes nothing and returns false.
        assertFalse(ChatEntry2.applyDetailsUpdate(list, new ChatEntry2.DetailsUpdate(entry("915555555555@" + JidUtils.USER_SERVER))));
        // Removal also matches by jid and leaves the list empty.
        assertTrue(ChatEntry2.applyChange(list, new ChatEntry2.RemoveEvent(bob)));
        assertTrue(list.isEmpty());
    }
}
