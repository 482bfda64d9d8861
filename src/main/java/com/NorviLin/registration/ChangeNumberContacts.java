/*
 * A serializable pair of the old jid text and a list of raw jid strings. serialVersionUID is fixed
 * at 1, so saved copies stay readable while the fields keep their shape.
 */
package com.NorviLin.registration;

import java.io.Serializable;
import java.util.ArrayList;

/** The contacts to tell about a number change (raw jids), saved for the old jid until the change completes. */
public final class ChangeNumberContacts implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String oldJid;
    public final ArrayList<String> jids;

    public ChangeNumberContacts(String oldJid, ArrayList<String> jids) {
        this.oldJid = oldJid;
        this.jids = jids;
    }
}
