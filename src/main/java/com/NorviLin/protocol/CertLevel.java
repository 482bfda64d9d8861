/*
 * Maps verified-name level strings to stored integers and back, using the enum ordinal as the
 * stored value.
 */
package com.NorviLin.protocol;

/**
 * How far a business's verified name is vouched for; the ordinal is the stored level (3 is
 * ChatEntry2.VERIFIED_LEVEL_HIGH).
 */
public enum CertLevel {
    UNKNOWN, LOW, MEDIUM, HIGH;

    /** A verified_level attribute ("low", "medium", "high") as its level; anything else is 0. */
    public static int parse(String level) {
        for (CertLevel value : values()) {
            // Matching ignores case, so "High" gives 3. A null level matches nothing and falls
            // through to 0.
            if (value.name().equalsIgnoreCase(level)) {
                return value.ordinal();
            }
        }
        return UNKNOWN.ordinal();
    }

    public static CertLevel fromValue(int level) {
        // Out-of-range levels become UNKNOWN. For example, fromValue(2) is MEDIUM, while 4 or -1
        // give UNKNOWN.
        return level > 0 && level < values().length ? values()[level] : UNKNOWN;
    }
}
