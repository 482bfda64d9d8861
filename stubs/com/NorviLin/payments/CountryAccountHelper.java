package com.NorviLin.payments;

/**
 * Stands in for the country payment provider's account plugin (the UPI PSP account in India),
 * which is not rebuilt: AccountHelper hands out none, so payments have no provider account.
 */
public interface CountryAccountHelper {
    void reset();
}
