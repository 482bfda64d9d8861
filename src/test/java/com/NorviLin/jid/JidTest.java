/*
 * Tests JidResolver parsing and the JidUtils classifiers. A raw string of the form user@server
 * resolves to a cached Jid, and malformed input gives null. Resolved jids are then sorted into
 * users, groups, broadcast lists and status.
 */
package com.NorviLin.jid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JidTest {
    private final JidResolver resolver = JidResolver.getInstance();

    @Test
    public void parsesOnceAndRejectsMalformed() {
        Jid user = resolver.resolve("15550100001@" + JidUtils.USER_SERVER);
        assertEquals("15550100001", user.user);
        assertEquals(JidUtils.USER_SERVER, user.server);
        // parse of the raw string returns the very same instance, so resolved jids are cached by
        // their raw string.
        assertSame(user, resolver.parse(user.rawString));
        // An empty string resolves to the local user's jid rather than null.
        assertTrue(resolver.resolve("").isMe() && !user.isMe());
        // null, a bare number, an empty user, an empty server and two @ signs all fail to resolve.
        for (String bad : new String[]{null, "15550100001", "@g.us", "1@", "a@b@c"}) {
            assertNull(bad, resolver.resolve(bad));
        }
    }

    @Test
    public void classifiesUserGroupBroadcastListAndStatus() {
        Jid user = resolver.resolve("15550100001@" + JidUtils.USER_SERVER);
        Jid group = resolver.resolve("15550100000-1500000000@g.us");
        Jid list = resolver.resolve("1500000000@broadcast");
        Jid status = resolver.resolve("status@broadcast");

        assertTrue(JidUtils.isUserJid(user) && !JidUtils.isGroup(user) && !JidUtils.isBroadcastOrStatus(user));
        assertTrue(JidUtils.isGroup(group) && JidUtils.isGroupRawJid(group.raw) && !JidUtils.isUserJid(group));
        assertTrue(JidUtils.isBroadcast(list) && JidUtils.isBroadcastRawJid(list.raw) && !JidUtils.isStatus(list));
        assertTrue(JidUtils.isStatus(status) && JidUtils.isStatusRawJid(status.raw) && !JidUtils.isBroadcast(status));
        assertTrue(JidUtils.isBroadcastOrStatus(status) && JidUtils.isBroadcastOrStatus(list));
        // 0 on the user server is the server PSA jid, while an ordinary user jid is not.
        assertTrue(resolver.resolve("0@" + JidUtils.USER_SERVER).isServerPsa() && !user.isServerPsa());
        // isValid rejects 1@host.
        assertFalse(JidUtils.isValid(resolver.resolve("1@host")));
        // getUserJid gives null for a group's raw jid.
        assertNull(resolver.getUserJid(group.raw));
    }
}
