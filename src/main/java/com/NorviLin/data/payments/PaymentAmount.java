/*
 * Fixes a decimal amount to a given number of fraction digits when it is built, and judges its
 * validity by its sign.
 */
package com.NorviLin.data.payments;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A money amount carrying the currency's number of fraction digits.
 */
public final class PaymentAmount {
    public final BigDecimal value;

    public PaymentAmount(BigDecimal value, int scale) {
        // Rounds half up to the scale: 12.345 at scale 2 becomes 12.35, and 5000 becomes 5000.00.
        this.value = value.setScale(scale, RoundingMode.HALF_UP);
    }

    /** A negative amount is not valid. */
    public boolean isValid() {
        // Zero counts as valid.
        return value.signum() >= 0;
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
