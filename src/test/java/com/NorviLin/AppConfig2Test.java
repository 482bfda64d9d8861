/*
 * Checks that AppConfig2, built after a country code and phone number are stored, treats the JID
 * for that number as the user's own.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfig2Test {
    @Test
    public void storedAccountIsMe() throws Exception {
        // The reset comes first so that getInstance reads the number stored on the next line and
        // not a cached account.
        SingletonReset.reset(AppConfig2.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppConfig2 account = AppConfig2.getInstance();
        Jid me = JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER);

        assertEquals("15550100001", account.getPhoneNumber());
        assertEquals("1", account.me.cc);
        // Own identity has to be recognised three ways: the resolved JID, the JidResolver.ME
        // constant, and the raw JID string.
        assertTrue(account.isMe(me) && account.isMe(JidResolver.ME) && account.isOwnJid(me.raw));
        // A number that differs only in its last digit must not count as the user.
        assertFalse(account.isMe(JidResolver.getInstance().resolve("15550100002@" + JidUtils.USER_SERVER)));
    }
}
