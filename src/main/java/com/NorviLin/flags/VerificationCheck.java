/*
 * One shared instance that reads the AppConfig flag afresh on each call.
 */
package com.NorviLin.flags;

import com.NorviLin.AppConfig;

/**
 * Whether a business profile shows its details as one summary row that opens a separate screen
 * (server prop "business_details_summary") instead of inline fields.
 */
public final class VerificationCheck {
    public static final VerificationCheck instance = new VerificationCheck();

    public Boolean isEnabled() {
        // The read happens under the AppConfig class lock, so it waits for any code holding that
        // lock.
        synchronized (AppConfig.class) {
            return AppConfig.businessDetailsSummary;
        }
    }
}
