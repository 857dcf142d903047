/*
 * Currency named by its short name; round snaps an amount to a multiple of the tick using
 * BigDecimal.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.EntityC;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A currency; its shortName is the ISO code.
 */
public class CurrencyC extends EntityC implements Currency {
    private double tickValue;
    /**
     * HALF_UP sends ties away from zero, e.g. -0.005 at tick 0.01 gives -0.01.
     */
    private RoundingMode roundingType = RoundingMode.HALF_UP;

    public String getName() {
        return getShortName();
    }

    public double getTickValue() {
        return tickValue;
    }

    public double round(double amount) {
        BigDecimal tick = BigDecimal.valueOf(tickValue);
        // valueOf uses the decimal text of the double, so 1.005 at tick 0.01 gives 100.5, rounds
        // to 101 and comes back as 1.01; a zero tick throws ArithmeticException.
        return BigDecimal.valueOf(amount).divide(tick, 0, roundingType).multiply(tick).doubleValue();
    }
}
