/*
 * A singleton built on first use around the shared test config; each check reads the setting anew,
 * so a change takes effect on the next call.
 */
package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;

/** Whether reading a chat sends read receipts: the user's setting, and never to a broadcast list. */
public final class ReadReceiptsHelper {
    private static volatile ReadReceiptsHelper instance;
    private final AbTestConfig prefs;

    private ReadReceiptsHelper(AbTestConfig prefs) {
        this.prefs = prefs;
    }

    public static ReadReceiptsHelper getInstance() {
        if (instance == null) {
            synchronized (ReadReceiptsHelper.class) {
                if (instance == null) {
                    instance = new ReadReceiptsHelper(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean shouldSendReadReceipts(Jid jid) {
        // The checks are short-circuited: with receipts turned off, the jid is never examined.
        return prefs.isReadReceiptsEnabled() && !JidUtils.isBroadcastList(jid);
    }
}
