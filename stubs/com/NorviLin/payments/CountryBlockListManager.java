package com.NorviLin.payments;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the country payment provider's block list of payment handles (the UPI plugin's),
 * which is not rebuilt: AccountHelper hands out none. Holds the fields PaymentsLifecycleManager
 * resets.
 */
public final class CountryBlockListManager {
    public final Set<String> blockList = new HashSet<>();
    public long fetchTimestamp;
    public Store prefs;

    /** Where the plugin keeps the list and the time it was fetched. */
    public interface Store {
        void setString(String blockList);

        void setLong(long fetchTimestamp);
    }
}
