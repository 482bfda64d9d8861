/*
 * Appends "@" and the user server to the given user text; no digits are checked or stripped.
 */
package com.NorviLin.registration;

import com.NorviLin.jid.JidUtils;

/** The account's jid text from its registered number. */
public final class RegistrationJid {
    private RegistrationJid() {
    }

    public static String toJid(String user) {
        return user + "@" + JidUtils.USER_SERVER;
    }
}
