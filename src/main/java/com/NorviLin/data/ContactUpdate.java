/*
 * Immutable pair set once in the constructor. Both fields hold exactly what the caller passed,
 * null included.
 */
package com.NorviLin.data;

/** The business side of one contact's sync result: its profile and its verified-name level. */
public final class ContactUpdate {
    public final BizProfile bizProfile;
    public final VerifiedLevel verifiedLevel;

    public ContactUpdate(BizProfile bizProfile, VerifiedLevel verifiedLevel) {
        this.bizProfile = bizProfile;
        this.verifiedLevel = verifiedLevel;
    }

    public static final class VerifiedLevel {
        /** 0 none, 1 and 2 standard, 3 official (ChatEntry2.VERIFIED_LEVEL_HIGH). */
        public final int level;

        public VerifiedLevel(int level) {
            this.level = level;
        }
    }
}
