/*
 * Checks how ContactNames picks a contact's display name and short name, and how it matches search
 * terms against them. Each test first resets the ContactNames, AppConfig2 and StringResources
 * singletons, so getInstance builds a fresh object. It then fills a ChatEntry2 for one user jid
 * field by field and checks which value wins.
 */
package com.NorviLin.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactNamesTest {
    @Test
    public void displayNameIsContactNameThenPushNameThenNumber() throws Exception {
        SingletonReset.reset(ContactNames.class, AppConfig2.class, StringResources.class);
        ContactNames names = ContactNames.getInstance();
        ChatEntry2 entry = new ChatEntry2(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER));

        // With neither pushName nor displayName set, the name falls back to the number. Every
        // character except digits and the plus sign is stripped before comparing, so the check
        // holds however the number is spaced or marked.
        assertEquals("+15550100002", names.getDisplayName(entry).replaceAll("[^+0-9]", ""));
        entry.pushName = "Pat";
        assertEquals("Pat", names.getDisplayName(entry));
        entry.displayName = "Patricia Smith";
        assertEquals("Patricia Smith", names.getDisplayName(entry));
        // The short name here is the first word of "Patricia Smith".
        assertEquals("Patricia", names.getShortName(entry));
    }

    @Test
    public void searchTermsMustEachStartAWordOfTheName() throws Exception {
        SingletonReset.reset(ContactNames.class, AppConfig2.class, StringResources.class);
        ContactNames names = ContactNames.getInstance();
        ChatEntry2 entry = new ChatEntry2(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER));
        entry.displayName = "Patricia Smith";

        // Terms may come in any order, since "smi" and "pat" each begin a word of the name. A
        // digit term also matches, because the number starts with 1555.
        assertTrue(names.matchesSearch(entry, Arrays.asList("smi", "pat")));
        assertTrue(names.matchesSearch(entry, Arrays.asList("1555")));
        // One unmatched term fails the whole search, even though "pat" matches.
        assertFalse(names.matchesSearch(entry, Arrays.asList("pat", "jones")));
    }
}
