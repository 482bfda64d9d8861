/*
 * Maps a calling code to a country and records, for each country, which method type pays first and
 * whether a secondary method may stand in when no method of that type exists. It also lists which
 * types count as secondary.
 */
package com.NorviLin.data.payments;

/**
 * A country where payments run, named by its calling code. A balance account is the primary
 * payment method in Mexico; India pays from bank accounts only.
 */
public enum PaymentCountry {
    /**
     * UNSET has no code and no secondary types, so fromCountryCode never returns it by a match and
     * supportsPaymentType is false for every type.
     */
    UNSET(null, 0, false),
    INDIA("91", 0, true, 1),
    MEXICO("52", PaymentMethod.TYPE_BALANCE, false, 2);

    public final String countryCode;
    public final int primaryPaymentType;
    public final boolean useSecondaryPaymentMethodIfNoPrimary;
    private final int[] secondaryPaymentTypes;

    PaymentCountry(String countryCode, int primaryPaymentType, boolean useSecondaryPaymentMethodIfNoPrimary,
            int... secondaryPaymentTypes) {
        this.countryCode = countryCode;
        this.primaryPaymentType = primaryPaymentType;
        this.useSecondaryPaymentMethodIfNoPrimary = useSecondaryPaymentMethodIfNoPrimary;
        this.secondaryPaymentTypes = secondaryPaymentTypes;
    }

    /** Whether a method of this type may pay what the primary method does not cover. */
    public boolean supportsPaymentType(int type) {
        // Only the secondary list is checked. For MEXICO, type 2 gives true, but its primary
        // balance type 3 gives false.
        for (int secondaryType : secondaryPaymentTypes) {
            if (secondaryType == type) {
                return true;
            }
        }
        return false;
    }

    /** UNSET for a calling code where payments do not run. */
    public static PaymentCountry fromCountryCode(String countryCode) {
        for (PaymentCountry country : values()) {
            // The null check skips UNSET, so a null or unknown code such as "44" falls through to
            // UNSET.
            if (country.countryCode != null && country.countryCode.equals(countryCode)) {
                return country;
            }
        }
        return UNSET;
    }
}
