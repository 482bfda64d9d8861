/*
 * One group member: its jid, its admin flag, and a name colour taken from a fixed palette.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

/** One participant of a group or broadcast list, with the colour its name is shown in. */
public final class GroupMemberEntry {
    private static final int[] NAME_COLORS = {0xffe542a3, 0xff1f7aec, 0xff35cd96, 0xfffc9775, 0xff6bcbef, 0xffa62c71,
            0xff8b7add, 0xfffa6533, 0xff029d00, 0xffba33dc, 0xff59d368, 0xffdfb610};

    public final Jid jid;
    public final boolean admin;
    public final int color;

    GroupMemberEntry(Jid jid, boolean admin) {
        this.jid = jid;
        this.admin = admin;
        // The mask clears the sign bit so the index is never negative. For example, a hashCode of
        // -5 becomes 2147483643, and 2147483643 % 12 = 3.
        this.color = NAME_COLORS[(jid.raw.hashCode() & 0x7fffffff) % NAME_COLORS.length];
    }
}
