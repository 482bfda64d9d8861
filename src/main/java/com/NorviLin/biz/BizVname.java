/*
 * Immutable holder of three strings, stored exactly as passed, with no validation.
 */
package com.NorviLin.biz;

/** A business's verified name as a vname notification gives it, with the notification's from-to field. */
public final class BizVname {
    public final String jid;
    public final String vname;
    public final String fromTo;

    public BizVname(String jid, String vname, String fromTo) {
        this.jid = jid;
        this.vname = vname;
        this.fromTo = fromTo;
    }
}
