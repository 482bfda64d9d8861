/*
 * An immutable pair of a checked name and its level; IdentityStore builds it only when the name is
 * known.
 */
package com.NorviLin.data;

/** What the app holds of a contact's business identity: its checked name and that name's level. */
public final class IdentityRecord {
    public final String verifiedName;
    public final int verifiedLevel;

    IdentityRecord(String verifiedName, int verifiedLevel) {
        this.verifiedName = verifiedName;
        this.verifiedLevel = verifiedLevel;
    }
}
